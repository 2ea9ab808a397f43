/*
 * Lists recently used cities by name and reports a tapped city to a SelectedCityDelegate. Each
 * bind writes the name of the city at the holder's position and attaches a click listener. That
 * listener looks the city up again when tapped, so the delegate gets the model at the row's
 * position at tap time. setCityList swaps the backing list without notifying the adapter.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetCityResponseModel;

import java.util.ArrayList;

public class RecentCitiesAdapter extends RecyclerView.Adapter<RecentCitiesAdapter.Viewholder> {

    private Activity _activity;
    private LayoutInflater _inflater;
    private ArrayList<GetCityResponseModel> _dataset;
    private SelectedCityDelegate _citySelectedDelegate;

    public RecentCitiesAdapter(Activity _activity, ArrayList<GetCityResponseModel> alRecentCity, SelectedCityDelegate citySelectedDelegate) {
        this._activity = _activity;
        this._inflater = LayoutInflater.from(_activity);
        this._dataset = alRecentCity;

        this._citySelectedDelegate = citySelectedDelegate;
    }

    /**
     * The caller must notify the adapter after the swap for the rows on screen to change.
     */
    public void setCityList(ArrayList<GetCityResponseModel> dataset) {
        this._dataset = dataset;
    }

    @NonNull
    @Override
    public RecentCitiesAdapter.Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the item_recent_city layout; the adapter has a single view type.
        View view = _inflater.inflate(R.layout.item_recent_city, null, false);
        return new Viewholder(_activity, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentCitiesAdapter.Viewholder recentCitiesViewHolder, int i) {
        recentCitiesViewHolder.setData();
    }

    @Override
    public int getItemCount() {
        return _dataset == null ? 0 : _dataset.size();
    }

    public class Viewholder extends RecyclerViewHolder {

        private TextView txtCity;

        public Viewholder(Activity _activity, View itemView) {
            super(_activity, itemView);

            txtCity = itemView.findViewById(R.id.txt_recent_city_name);
            txtCity.setTypeface(_fontSFCompactDisplayMedium);
        }

        public void setData() {
            txtCity.setText(_dataset.get(getAdapterPosition()).getCityName());

            // A new listener is set on each bind and replaces the one left from the holder's
            // previous row.
            txtCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the holder no longer maps to a row, such as after a
                    // removal, so the tap is ignored rather than indexing the list with -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    _citySelectedDelegate.setCityName(_dataset.get(getAdapterPosition()));
                }
            });
        }
    }


    // Set city search view delegate
    public interface SelectedCityDelegate {
        void setCityName(GetCityResponseModel getCityResponseModel);
    }
}
