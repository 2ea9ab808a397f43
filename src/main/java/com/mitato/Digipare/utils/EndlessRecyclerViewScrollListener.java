package com.mitato.Digipare.utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible position comes within visibleThreshold items of the end.
 * The loading flag blocks further calls until the item count grows.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 10;

    private int currentPage = 0;

    private int previousTotalItemCount = 0;

    private boolean loading = true;

    private int startingPageIndex = 0;

    RecyclerView.LayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {

        this.mLayoutManager = layoutManager;

        // The threshold is counted in items, so it is scaled by span count: 3 spans gives 30
        // items, which is 10 rows.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {

        this.mLayoutManager = layoutManager;

    }

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager) {

        this.mLayoutManager = layoutManager;

        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();

    }

    /**
     * Staggered grids report one last position per span, so the largest is taken. An empty array
     * gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {

        int maxSize = 0;

        for (int i = 0; i < lastVisibleItemPositions.length; i++) {

            if (i == 0) {

                maxSize = lastVisibleItemPositions[i];

            }

            else if (lastVisibleItemPositions[i] > maxSize) {

                maxSize = lastVisibleItemPositions[i];

            }

        }

        return maxSize;

    }

    @Override

    public void onScrolled(RecyclerView view, int dx, int dy) {

        int lastVisibleItemPosition = 0;

        int totalItemCount = mLayoutManager.getItemCount();

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {

            // Passing null lets the layout manager allocate an array sized to its span count.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);

            // get maximum element within the list

            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);

        } else if (mLayoutManager instanceof GridLayoutManager) {

            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();

        } else if (mLayoutManager instanceof LinearLayoutManager) {

            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();

        }

        // If the total item count has shrunk, assume the

        // list is invalidated and should be reset back to initial state

        if (totalItemCount < previousTotalItemCount) {

            // A shrinking count means the data was replaced, so paging starts over from
            // startingPageIndex.
            this.currentPage = this.startingPageIndex;

            this.previousTotalItemCount = totalItemCount;

            if (totalItemCount == 0) {

                this.loading = true;

            }

        }

        // If it's still loading, we check to see if the dataset count has

        // changed, if so we conclude it has finished loading and update the

        // total item count.

        if (loading && (totalItemCount > previousTotalItemCount)) {

            // Growth in item count is taken as the end of the pending load.
            loading = false;

            previousTotalItemCount = totalItemCount;

        }

        // If it isn't currently loading, we check to see if we have breached

        // the visibleThreshold and need to reload more data.

        // If we do need to reload some more data, we execute onLoadMore to fetch the data.

        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {

            // With a threshold of 10 and 50 items, last position 40 does not trigger (50 is not >
            // 50), while 41 does.
            currentPage++;

            onLoadMore(currentPage, totalItemCount, view);

            // Set after the call. If a load adds no items, loading stays true and no further page
            // is requested.
            loading = true;

        }

    }

    // Resets paging to the initial state

    public void resetState() {

        // The first call after a reset receives page 1, as the first call on a new listener does.
        this.currentPage = this.startingPageIndex;

        this.previousTotalItemCount = 0;

        this.loading = true;

    }

    // Defines the process for actually loading more data based on page

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
