/*
 * Shows durations with a charge as selectable rows and keeps a single-choice selection in the
 * models' own selected flags. The caller passes the list through setData, and from then on
 * setSelected and getSelected walk that same list. A row click goes through ItemSelectedListener,
 * which marks the clicked item, rebinds all rows and then tells the TariffSelectedDelegate. Each
 * bound row reads its model by the holder's current adapter position and picks its text colours
 * and border from the selected flag.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.DurationWithChargeModel;

import java.util.ArrayList;

public class SalvadorTariffAdapter extends RecyclerView.Adapter<SalvadorTariffAdapter.ViewHolder>  {

    /**
     * Used for inflating and for string and colour lookups, and passed on to each view holder.
     */
    private Activity activity;
    /**
     * Null until setData is called; getItemCount then reports 0, but setSelected and getSelected
     * iterate this list directly and need it to be set.
     */
    private ArrayList<DurationWithChargeModel> dataset;
    private LayoutInflater inflater;
    /**
     * Receives the clicked model only after its selected flag has been set.
     */
    private TariffSelectedDelegate delegate;

    /**
     *
     * @param _activity current calling activity
     * @param _delegate notified when a tariff is selected
     */
    public SalvadorTariffAdapter(Activity _activity, TariffSelectedDelegate _delegate) {
        activity = _activity;
        inflater = LayoutInflater.from(_activity);
        dataset = null;
        delegate = _delegate;
    }

    @Override
    public int getItemCount() {
        return (null == dataset ? 0 : dataset.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_salvador_tariff, parent, false);
        return new ViewHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setDataToView();
    }

    /**
     *
     * @param _dataset data to be set
     */
    public void setData(ArrayList<DurationWithChargeModel> _dataset) {
        // Keeps the caller's list reference, so selection flags written later land in the caller's
        // models; the full refresh rebinds every visible row.
        dataset = _dataset;
        notifyDataSetChanged();
    }

    /**
     * Mark selected duration
     * @param _selected duration to select, or null to clear the selection
     */
    public void setSelected(DurationWithChargeModel _selected) {
        // Compares by ID, so every entry whose ID equals the given one is marked and all others
        // are cleared; null clears all. Example: IDs 3, 5 and 7 with a selection of ID 5 leave
        // only the middle row marked.
        for (DurationWithChargeModel model : dataset) {
            if (_selected == null) {
                model.setSelected(false);
            } else {
                model.setSelected(model.getID() == _selected.getID());
            }
        }

        // Rebinds all rows so colours and borders follow the new flags.
        notifyDataSetChanged();
    }

    /**
     * Gets selected duration
     * @return Duration if found, null otherwise
     */
    public DurationWithChargeModel getSelected() {
        // Returns the first marked model in list order; under the single-choice flags written by
        // setSelected that is the only one.
        for (DurationWithChargeModel model : dataset) {
            if (model.isSelected()) {
                return model;
            }
        }

        return null;
    }

    /**
     * Bundle the app elements in a view of tariff item
     */
    public class ViewHolder extends RecyclerViewHolder {

        // App elements
        private RelativeLayout layTariff;
        private TextView txtName, txtTime, txtAmount;

        public ViewHolder(Activity activity, View itemView) {
            super(activity, itemView);
            txtName  = itemView.findViewById(R.id.tariff_salvador_txtName);
            txtName.setTypeface(_fontSFCompactDisplayBold);
            txtTime    = itemView.findViewById(R.id.tariff_salvador_txtTime);
            txtTime.setTypeface(_fontSFCompactDisplayBold);
            txtAmount   = itemView.findViewById(R.id.tariff_salvador_txtAmount);
            txtAmount.setTypeface(_fontSFCompactDisplayMedium);
            layTariff   = itemView.findViewById(R.id.tariff_salvador_layTariff);
            itemView.setOnClickListener(new ItemSelectedListener());
        }

        /**
         * Inflate the elements with values from the dataset
         */
        public void setDataToView() {
            // Reads the model at the holder's current adapter position, not at the position handed
            // to onBindViewHolder.
            DurationWithChargeModel model = dataset.get(getAdapterPosition());

            if (null == model) return;

            txtName.setText(model.getName());
            // Duration is read as minutes: whole hours show as hours and anything else as minutes.
            // Example: 120 gives "2" with the hours string, 60 gives "1" with the hour string, 90
            // gives "90" with the minutes string, and 0 gives "0" with the hour string because 0
            // is not above 60.
            if (model.getDuration() % 60  == 0) {
                txtTime.setText(String.format("%d %s",
                        model.getDuration() / 60,
                        (model.getDuration() > 60 ? activity.getString(R.string.hours) : activity.getString(R.string.hour))));
            } else {
                txtTime.setText(String.format("%d %s", model.getDuration(), activity.getString(R.string.min_cap)));
            }

            // Puts the currency symbol directly before the formatted charge, with no space between
            // them.
            txtAmount.setText(String.format("%s%s",
                    Util.getCurrencySymbol(activity),
                    ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getCharges())));

            // Both branches set colour and background, so a recycled row never keeps the previous
            // item's look.
            if (model.isSelected()) {
                txtName.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtTime.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));

                layTariff.setBackgroundResource(R.drawable.select_duration_border);
            } else {
                txtName.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtTime.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtAmount.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));

                layTariff.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        /**
         * Handles on select event of a tariff item
         */
        private class ItemSelectedListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                DurationWithChargeModel previous = null;
                try {
                    int adapterPos = getAdapterPosition();

                    // Ignores clicks on a holder that is no longer bound or whose position lies
                    // past the end of the list.
                    if (dataset == null || adapterPos < 0 || adapterPos >= dataset.size()) return;
                    
                    // Kept so the catch block can put the old selection back; when nothing was
                    // selected it is null, and restoring then clears every flag.
                    previous = getSelected();
                    // Selected tariff from recyclerview
                    setSelected(dataset.get(adapterPos));
                    notifyDataSetChanged();
                    // The delegate runs after the flags are updated, so getSelected() inside it
                    // already returns this item. Anything thrown here is logged and the previous
                    // selection is restored.
                    delegate.onClickItem(dataset.get(adapterPos), adapterPos);
                } catch (Throwable e) {
                    Log.e("SalvadorTariffAdapter", "Tariff selection failed", e);
                    // Restores by ID through setSelected, which also rebinds the rows.
                    if (dataset != null) setSelected(previous);
                }
            }
        }
    }

    /**
     * Handles click on an item
     */
    public interface TariffSelectedDelegate {

        /**
         * Called when user selects an item
         * @param _model selected tariff
         * @param _position adapter position of the selected tariff
         */
        void onClickItem(DurationWithChargeModel _model, int _position);
    }
}
