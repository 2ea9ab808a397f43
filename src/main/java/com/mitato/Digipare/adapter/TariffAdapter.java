/*
 * Lists parking durations with their charges as tappable tiles and tracks the chosen one through
 * each DurationWithChargeModel's selected flag in the caller's list. The ruleType given at
 * construction picks the label format. For 5, durations show as hours or minutes, and a zero
 * duration shows a two-line "no alarm" text with no charge. For any other value, the model name or
 * a minute count is shown with an optional spot count. A tap selects by ID through setSelected,
 * rebinds all rows and passes the model and index to SetTariffDelegate, while setSelected,
 * getSelected and setFirstSelected let the owner set or read the choice.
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

public class TariffAdapter extends RecyclerView.Adapter<TariffAdapter.ViewHolder> {

    private ArrayList<DurationWithChargeModel> dataset;
    private Activity activity;
    private LayoutInflater inflater;
    private SetTariffDelegate delegate;
    /**
     * Fixed for the adapter's lifetime; only the value 5 is treated specially in setDataToView.
     */
    private int ruleType;

    public TariffAdapter(Activity activity, int ruleType, ArrayList<DurationWithChargeModel> dataset, SetTariffDelegate delegate) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.ruleType = ruleType;
        this.dataset = dataset;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity, inflater.inflate(R.layout.item_duration, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setDataToView();
    }

    @Override
    public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }

    /**
     * Matches by ID rather than by object, so every entry sharing the given ID becomes selected,
     * and a model taken from another list works too. Null clears every entry, and the call ends
     * with a full rebind.
     */
    public void setSelected(DurationWithChargeModel selectedChargeModel) {
        for (DurationWithChargeModel chargeModel : this.dataset) {
            if (selectedChargeModel == null) {
                chargeModel.setSelected(false);
            } else {
                chargeModel.setSelected(chargeModel.getID() == selectedChargeModel.getID());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first flagged entry, or null when none is; unlike setSelected it triggers no
     * rebind.
     */
    public DurationWithChargeModel getSelected() {
        for (DurationWithChargeModel chargeModel : this.dataset) {
            if (chargeModel.isSelected()) {
                return chargeModel;
            }
        }
        return null;
    }

    /**
     * Marks only index 0 as selected, and an empty list ends with nothing selected.
     */
    public void setFirstSelected() {
        for (int i = 0; i < dataset.size(); i++) {
            dataset.get(i).setSelected(i == 0);
        }
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerViewHolder {

        private RelativeLayout ltItem;
        private TextView txtDuration;
        private TextView txtSpotNumber;
        private TextView txtCharges;

        public ViewHolder(Activity activity, View view) {
            super(activity, view);

            txtDuration = (TextView) view.findViewById(R.id.txt_duration);
            txtDuration.setTypeface(_fontSFCompactDisplayBold);
            txtSpotNumber = (TextView) view.findViewById(R.id.txt_spotNumber);
            txtSpotNumber.setTypeface(_fontSFCompactDisplayBold);
            txtCharges = (TextView) view.findViewById(R.id.txt_charges);
            txtCharges.setTypeface(_fontSFCompactDisplayMedium);
            ltItem = (RelativeLayout) view.findViewById(R.id.lt_duration);
            view.setOnClickListener(new SelectDurationClickListener());

        }

        public void setDataToView() {
            if (ruleType ==5){
                String timeLengthTitle = activity.getString(R.string.no_alarm);
                // Zero duration is the "no alarm" option: its title is wrapped onto two lines and
                // the charge text is hidden.
                if (dataset.get(getAdapterPosition()).getDuration() == 0) {
                    int wordsCount = Util.countWords(timeLengthTitle);
                    if (wordsCount > 0) {
                        String[] words = timeLengthTitle.split("\\s+");
                        // limit is half the word count rounded up, so the first line gets the
                        // extra word. With words a b c, limit is 2: the loop appends "a" and " b",
                        // then sees counter 2 ≥ limit and writes a newline before "c", giving "a
                        // b\nc". Four words give "a b\nc d".
                        int limit = wordsCount / 2 + wordsCount % 2;
                        int counter = 0;
                        StringBuilder newStr = new StringBuilder();
                        for (String word : words) {
                            if (limit <= counter) {
                                newStr.append("\n");
                                counter = 0;
                            } else if (counter > 0) {
                                newStr.append(" ");
                            }
                            newStr.append(word);
                            counter++;
                        }
                        timeLengthTitle = newStr.toString();
                    }
                    txtDuration.setText(timeLengthTitle);
                    txtCharges.setVisibility(View.GONE);
                } else {
                    // Whole hours are shown in hours: 60 minutes becomes 1 with R.string.hour, 120
                    // becomes 2 with R.string.hours, and 90 stays 90 with R.string.min_cap.
                    if (dataset.get(getAdapterPosition()).getDuration() % 60 == 0) {
                        int hours = dataset.get(getAdapterPosition()).getDuration() / 60;
                        txtDuration.setText(String.format("%d %s", hours, hours == 1 ? activity.getString(R.string.hour) : activity.getString(R.string.hours)));
                    } else {
                        txtDuration.setText(String.format("%d %s", dataset.get(getAdapterPosition()).getDuration(), activity.getString(R.string.min_cap)));
                    }
                    txtCharges.setText(String.format("%s%s", Util.getCurrencySymbol(activity),
                            ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getCharges())));
                    txtCharges.setVisibility(View.VISIBLE);
                }
            }else {
                // A non-empty model name takes priority over the computed minute label.
                if (dataset.get(getAdapterPosition()).getName() != null && dataset.get(getAdapterPosition()).getName().length() > 0) {
                    txtDuration.setText(dataset.get(getAdapterPosition()).getName());
                } else {
                    txtDuration.setText(String.format("%d %s", dataset.get(getAdapterPosition()).getDuration(), activity.getString(R.string.min_abbrev)));
                }
                // The spot count is shown only when positive, with "Vaga" for exactly 1 and
                // "Vagas" above that; otherwise the view is GONE and its text is left unchanged.
                txtSpotNumber.setVisibility(dataset.get(getAdapterPosition()).getSpotNumber() > 0 ? View.VISIBLE : View.GONE);
                if(dataset.get(getAdapterPosition()).getSpotNumber() > 0) {
                    txtSpotNumber.setText(String.format("%d %s", dataset.get(getAdapterPosition()).getSpotNumber(), dataset.get(getAdapterPosition()).getSpotNumber() > 1 ? "Vagas" : "Vaga"));
                }
                txtCharges.setText(String.format("%s%s", Util.getCurrencySymbol(activity),
                        ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getCharges())));
                txtCharges.setVisibility(View.VISIBLE);
            }
            // All three texts and the border switch together on every bind, so a recycled holder
            // never keeps an old highlight.
            if (dataset.get(getAdapterPosition()).isSelected()) {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtSpotNumber.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtCharges.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                ltItem.setBackgroundResource(R.drawable.select_duration_border);
            } else {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtSpotNumber.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtCharges.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                ltItem.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectDurationClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Any exception thrown by the selection or by the delegate is caught and logged.
                // The click then leaves whatever state it had reached at that point.
                try {
                    // A position of -1 (holder detached) or an index past the end is ignored, so
                    // no flag changes and the delegate is not called.
                    int dataIndex = getAdapterPosition();
                    if (dataset != null && dataIndex >= 0 && dataIndex < dataset.size()) {
                        setSelected(dataset.get(dataIndex));
                        notifyDataSetChanged();
                        // The delegate runs after the flags change, so getSelected called inside
                        // it already returns this entry.
                        delegate.onClickItem(dataset.get(dataIndex), dataIndex);
                    }
                } catch (Throwable e) {
                    Log.e("TariffAdapter", "Item click handling failed", e);
                }
            }
        }
    }

    /**
     * Implemented by the owner; position is the adapter index at the moment of the tap.
     */
    public interface SetTariffDelegate {
        void onClickItem(DurationWithChargeModel objDuration, int position);
    }
}
