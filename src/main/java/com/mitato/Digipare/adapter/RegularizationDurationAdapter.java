/*
 * Shows a city's parking durations as selectable items, with at most one selected. Selection is
 * kept in each CityParkingChargeModel's selected flag, and each bind styles its row from that
 * flag. A tap clears every flag, sets the tapped one, tells the SetDurationDelegate, and refreshes
 * all rows. The holder attaches its click listener once, when it is created.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.CityParkingChargeModel;

import java.util.ArrayList;

public class RegularizationDurationAdapter extends RecyclerView.Adapter<RegularizationDurationAdapter.RegularizationDurationHolder> {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list; its models get their selected flags rewritten on taps.
     */
    private ArrayList<CityParkingChargeModel> cityDurationModels;

    // Set specific time to regularize
    private SetDurationDelegate delegate;

    public RegularizationDurationAdapter(Activity activity, ArrayList<CityParkingChargeModel> cityDurationModels, SetDurationDelegate delegate) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.cityDurationModels = cityDurationModels;

        this.delegate = delegate;
    }

    @NonNull
    @Override
    public RegularizationDurationHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_regularization_duration, null, false);
        return new RegularizationDurationHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RegularizationDurationHolder regularizationDurationHolder, int i) {
        regularizationDurationHolder.setDataToView();
    }

    @Override
    public int getItemCount() {
        return cityDurationModels == null ? 0 : cityDurationModels.size();
    }

    public class RegularizationDurationHolder extends RecyclerViewHolder {
        private LinearLayout ltItem;
        private TextView txtDuration;

        public RegularizationDurationHolder(Activity activity, View itemView) {
            super(activity, itemView);

            // Initialise UI elements
            txtDuration = itemView.findViewById(R.id.txt_regularization_duration);
            txtDuration.setTypeface(_fontSFCompactDisplayMedium);
            ltItem = itemView.findViewById(R.id.lt_regularization_duration);

            // Initialise margins manually
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these are 30 px left and right and 10 px top and bottom
            // at any screen density. At density 3 that is 10 dp by about 3.3 dp. These params
            // replace ltItem's own.
            layoutParams.setMargins(30,10,30,10);
            ltItem.setLayoutParams(layoutParams);

            itemView.setOnClickListener(new SelectDurationClickListener());
        }

        /**
         * The text is the duration number, a space and the R.string.min text, so a duration of 30
         * shows as 30 followed by that unit.
         */
        public void setDataToView() {
            txtDuration.setText(String.valueOf(cityDurationModels.get(getAdapterPosition()).getDuration())
                    + " " + activity.getString(R.string.min));

            // Both the colour and the border come from the flag, so a recycled holder is restyled
            // for its new row.
            if (cityDurationModels.get(getAdapterPosition()).isSelected()) {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                ltItem.setBackgroundResource(R.drawable.select_duration_border);
            } else {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                ltItem.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectDurationClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Ignores taps on a holder that no longer maps to a row, where NO_POSITION would
                // otherwise index the list with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Clearing every flag before setting one leaves at most one duration selected.
                for (int i = 0; i < cityDurationModels.size(); i++) {
                    cityDurationModels.get(i).setSelected(false);
                }

                cityDurationModels.get(getAdapterPosition()).setSelected(true);
                // Updates the tapped row's border at once, ahead of the full rebind below.
                ltItem.setBackgroundResource(R.drawable.select_duration_border);

                // The delegate runs after the flags change, so the list already holds the new
                // selection. It runs before notifyDataSetChanged redraws the rows.
                delegate.onClickItem(cityDurationModels.get(getAdapterPosition()));
                // Rebinding every row drops the selected style from the previously chosen
                // duration.
                notifyDataSetChanged();
            }
        }
    }

    // Delegate interface
    public interface SetDurationDelegate {
        void onClickItem(CityParkingChargeModel cityParkingChargeModel);
    }
}
