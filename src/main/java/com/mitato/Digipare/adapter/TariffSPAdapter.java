/*
 * Shows charge options as tappable tiles, each with its name and a currency-formatted price, and
 * highlights the selected one. Selection lives in each DurationWithChargeModel's selected flag
 * inside the caller's list, shared by reference. A tap clears every flag, sets the tapped one and
 * rebinds all rows so setDataToView repaints colours and borders. It then hands the chosen model
 * to SetTariffSPDelegate. The adapter has no method to read the choice back, so the owner learns
 * it through the delegate or from the list's flags.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.DurationWithChargeModel;

import java.util.ArrayList;

public class TariffSPAdapter extends RecyclerView.Adapter<TariffSPAdapter.ViewHolder> {

    private ArrayList<DurationWithChargeModel> dataset;
    private Activity activity;
    private LayoutInflater inflater;
    private SetTariffSPDelegate delegate;

    public TariffSPAdapter(Activity activity, ArrayList<DurationWithChargeModel> dataset, SetTariffSPDelegate delegate) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.dataset = dataset;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity, inflater.inflate(R.layout.item_sao_paulo_duration, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setDataToView();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holders are created.
        return dataset == null ? 0 : dataset.size();
    }

    public class ViewHolder extends RecyclerViewHolder {

        private RelativeLayout ltItem;
        private TextView txtCharges;
        private TextView txtChargesInfo;


        public ViewHolder(Activity activity, View view) {
            super(activity, view);

            txtCharges = (TextView) view.findViewById(R.id.txt_sp_charges);
            txtCharges.setTypeface(_fontSFCompactDisplayBold);
            txtChargesInfo = (TextView) view.findViewById(R.id.txt_sp_charges_info);
            txtChargesInfo.setTypeface(_fontSFCompactDisplayMedium);
            ltItem = (RelativeLayout) view.findViewById(R.id.lt_sp_duration);
            view.setOnClickListener(new SelectDurationClickListener());

        }

        public void setDataToView() {

            // The name goes into the info line and the charge, prefixed by the currency symbol,
            // into the main line; no duration is shown.
            txtChargesInfo.setText(dataset.get(getAdapterPosition()).getName());
            txtCharges.setText(String.format("%s%s", Util.getCurrencySymbol(activity),
                    ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getCharges())));

            // Both texts and the border are set on every bind, so a recycled holder never keeps
            // another row's highlight.
            if (dataset.get(getAdapterPosition()).isSelected()) {
                txtCharges.setTextColor(activity.getResources().getColor(R.color.signup_login));
                txtChargesInfo.setTextColor(activity.getResources().getColor(R.color.signup_login));
                ltItem.setBackgroundResource(R.drawable.select_duration_border);
            } else {
                txtCharges.setTextColor(activity.getResources().getColor(R.color.color_tab_unselected));
                txtChargesInfo.setTextColor(activity.getResources().getColor(R.color.color_tab_unselected));
                ltItem.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectDurationClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                // getAdapterPosition is -1 once the holder is no longer tied to a row; such taps
                // and out-of-range indexes change nothing and skip the delegate.
                int dataIndex = getAdapterPosition();
                if (dataset != null && dataIndex >= 0 && dataIndex < dataset.size()) {
                    // Clearing all flags before flagging the tapped object leaves exactly one
                    // entry selected, even if the list arrived with several flags set.
                    for (int i = 0; i < dataset.size(); i++) {
                        dataset.get(i).setSelected(false);
                    }
                    dataset.get(dataIndex).setSelected(true);
                    notifyDataSetChanged();
                    // Setting the border directly gives immediate feedback on this view; the
                    // rebind queued by notifyDataSetChanged draws the same state through
                    // setDataToView.
                    ltItem.setBackgroundResource(R.drawable.select_duration_border);
                    delegate.onClickItem(dataset.get(dataIndex));
                }
            }
        }
    }

    /**
     * Owner callback for a valid tap; it receives only the model, not its position.
     */
    public interface SetTariffSPDelegate {
        void onClickItem(DurationWithChargeModel objDuration);
    }
}
