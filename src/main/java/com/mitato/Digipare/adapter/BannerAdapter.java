/*
 * Pages a ViewPager through the banner images held in ApplicationController.Banners and forwards
 * each page tap, with its index, to an optional delegate. The page count and images come straight
 * from that application-wide list, so it must be filled before the pager reads it. Each page view
 * also serves as the pager's key object, and no pager state is saved or restored.
 */
package com.mitato.Digipare.adapter;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mitato.Digipare.R;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;

public class BannerAdapter extends PagerAdapter {

    private final BannerAdapterDelegate delegate;
    private final LayoutInflater inflater;
    /**
     * The application object, whose Banners list feeds the pager.
     */
    private final ApplicationController controller;

    public interface BannerAdapterDelegate
    {
        void onClickItem(int position);
    }

    public BannerAdapter(AbstractActivity context, BannerAdapterDelegate delegate) {
        super();
        this.delegate = delegate;
        this.inflater = LayoutInflater.from(context);
        controller = (ApplicationController) context.getApplication();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View vItem = (View) object;
        container.removeView(vItem);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.banner_item, container, false);
        if (view == null)
            return null;

        container.addView(view, 0);
        // The page is attached before its image is set, so a failed image lookup leaves a blank
        // page that stays in the pager.
        try
        {
            ((ImageView)view.findViewById(R.id.banner_item_img)).setImageBitmap(controller.Banners.get(position).image);
        }
        catch (Throwable t)
        {
        }

        // Without a delegate, pages get no click listener and taps do nothing.
        if(delegate != null) {
            view.setOnClickListener(new BannerSelectedListener(position));
        }
        return view;
    }
    @Override
    public int getCount() {
        // A null banner list yields zero pages.
        return controller.Banners == null ? 0 : controller.Banners.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page belongs to a key only
        // when they are the same view.
        return view.equals(object);
    }
    @Override
    public int getItemPosition(Object object) {
        // Existing pages are kept across notifyDataSetChanged, so a changed banner list only shows
        // on pages created afterwards.
        return POSITION_UNCHANGED;
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    @Override
    public Parcelable saveState() {
        return null;
    }

    private class BannerSelectedListener implements View.OnClickListener
    {
        /**
         * The position captured when the page was created, reported unchanged on every tap.
         */
        int position;
        public BannerSelectedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(delegate!=null){
                delegate.onClickItem(this.position);
            }
        }
    }
}
