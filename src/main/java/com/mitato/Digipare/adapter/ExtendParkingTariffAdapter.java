/*
 * Shows parking tariff options as a single-selection list and reports each tap to a
 * SetTariffDelegate. Each bind reads the model at the holder's current adapter position and
 * formats it by ruleType, which is fixed at construction. Rule 5 renders time-based options, with
 * a no-alarm entry for zero minutes; any other rule renders a name or minute count with a price.
 * Selection lives in the models' selected flags: the click path, setSelected and setFirstSelected
 * rewrite them, and getSelected reads them back. The dataset list is held by reference, not
 * copied.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.ExtendParkingTariffModel;

import java.util.ArrayList;

public class ExtendParkingTariffAdapter extends RecyclerView.Adapter<ExtendParkingTariffAdapter.ViewHolder>
{
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Chosen once by the caller. setDataToView compares it only against 5, so every other value
     * gets the same name-or-minutes layout.
     */
    private int ruleType;
    private ArrayList<ExtendParkingTariffModel> dataset;

    /**
     * Called after the tapped item has been marked selected, so it can read the new state through
     * getSelected.
     */
    private SetTariffDelegate delegate;

    public ExtendParkingTariffAdapter(Activity act, int ruleType, ArrayList<ExtendParkingTariffModel> data, SetTariffDelegate _delegate) {
        activity = act;
        inflater = LayoutInflater.from(act);
        this.ruleType = ruleType;
        dataset = data;
        delegate = _delegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemview = inflater.inflate(R.layout.item_duration,parent,false);
        return new ViewHolder(activity, itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,int position)
    {
        // The position argument is not passed on; the holder looks up its model through its own
        // getAdapterPosition.
        holder.setDataToView();
    }

    public class ViewHolder extends RecyclerViewHolder {
        private TextView txtDuration;
        private TextView txtSpotNumber;
        private TextView txtCharges;
        private RelativeLayout ltItem;

        public ViewHolder(Activity activity, View view) {
            super(activity, view);
            txtDuration = view.findViewById(R.id.txt_duration);
            // The typefaces used here are fields inherited from RecyclerViewHolder.
            txtDuration.setTypeface(_fontSFCompactDisplayBold);
            txtSpotNumber = view.findViewById(R.id.txt_spotNumber);
            txtSpotNumber.setTypeface(_fontSFCompactDisplayBold);
            txtCharges = view.findViewById(R.id.txt_charges);
            txtCharges.setTypeface(_fontSFCompactDisplayMedium);
            ltItem = itemView.findViewById(R.id.lt_duration);
            // One listener is created per holder. It resolves the item when tapped, so a recycled
            // holder reports whichever item it currently shows.
            itemView.setOnClickListener(new SelectDurationClickListener());
        }

        public void setDataToView() {
            // Rule 5: a zero time becomes the no-alarm label with no price. Other times show whole
            // hours or minutes plus a price.
            if (ruleType == 5) {

                String noAlarm = activity.getString(R.string.no_alarm);

                if(dataset.get(getAdapterPosition()).getTime() == 0) {
                    // Splits the label into two balanced lines, the first taking half the words
                    // rounded up. For example, 3 words give lines = 1 + 1 = 2, producing w1 w2, a
                    // line break, then w3; 4 words give w1 w2, a break, then w3 w4.
                    int length = Util.countWords(noAlarm);

                    // A label counted as having no words is shown unchanged.
                    if (length > 0) {
                        String words[] = noAlarm.split("\\s+");
                        int lines = length/2 + length%2;
                        int count = 0;

                        StringBuilder builder = new StringBuilder();

                        for (String word : words) {
                            // lines is the number of words per line. Once that many are placed, a
                            // newline starts the next line and the counter resets.
                            if (count >= lines) {
                                builder.append("\n");
                                count = 0;
                            }

                            if (count > 0) {
                                builder.append(" ");
                            }
                            builder.append(word);
                            count++;
                        }

                        noAlarm = builder.toString();
                    }

                    txtDuration.setText(noAlarm);
                    txtCharges.setVisibility(View.GONE);
                } else {
                    // Exact multiples of 60 show as hours: 120 gives 2 with the plural string and
                    // 60 gives 1 with the singular. 90 stays as 90 with the capitalised minutes
                    // string.
                    if (dataset.get(getAdapterPosition()).getTime() % 60 == 0) {
                        int hour = dataset.get(getAdapterPosition()).getTime() / 60;
                        txtDuration.setText(String.format("%d %s", hour, hour == 1 ? activity.getString(R.string.hour) : activity.getString(R.string.hours)));
                    } else {
                        txtDuration.setText(String.format("%d %s", dataset.get(getAdapterPosition()).getTime(), activity.getString(R.string.min_cap)));
                    }

                    // The price is the currency symbol followed directly by the amount as
                    // formatted by ApplicationController.formatCurrency.
                    txtCharges.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getAmount())));
                    txtCharges.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other rule: a non-empty name takes precedence over the minute count, and the
                // spot-number view is hidden.
                if (dataset.get(getAdapterPosition()).getName() != null && dataset.get(getAdapterPosition()).getName().length() > 0) {
                    txtDuration.setText(dataset.get(getAdapterPosition()).getName());
                } else {
                    txtDuration.setText(String.format("%d %s", dataset.get(getAdapterPosition()).getTime(), activity.getString(R.string.min_abbrev)));
                }
                txtSpotNumber.setVisibility(View.GONE);
                txtCharges.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(dataset.get(getAdapterPosition()).getAmount())));
                txtCharges.setVisibility(View.VISIBLE);
            }

            // Selected items get the highlight color on all three texts and a selected border.
            // Every other item is reset, which matters because holders are recycled.
            if (dataset.get(getAdapterPosition()).getSelected()) {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtSpotNumber.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                txtCharges.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                ltItem.setBackgroundResource(R.drawable.select_duration_border);
            }
            else {
                txtDuration.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtSpotNumber.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                txtCharges.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                ltItem.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectDurationClickListener implements View.OnClickListener
        {
            @Override
            public void onClick(View view)
            {
                // Anything thrown here, including by the delegate, is caught and logged.
                try {
                    // Read at tap time. NO_POSITION (-1), or an index past the end after the list
                    // shrank, skips the whole action.
                    final int position = getAdapterPosition();

                    if (dataset != null && position >= 0) {
                        if (position < dataset.size()) {
                            // The item is marked selected before the delegate runs, so the
                            // selection and refresh still happen if the delegate then throws.
                            setSelected(dataset.get(position));
                            notifyDataSetChanged();

                            delegate.onClickItem(dataset.get(position), position);
                        }
                    }
                } catch (Throwable e) {
                    Log.e("ExtendParkingTariffAdapter", "Item click handling failed", e);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        if (dataset != null) {
            count = dataset.size();
        }
        return count;
    }

    /**
     * Matches by ID, not by reference: every model whose getID equals the tariff's becomes
     * selected, so duplicate IDs would select several rows. Passing null clears all selections.
     * This method refreshes the whole list itself.
     */
    public void setSelected(ExtendParkingTariffModel tariff)
    {
        for (ExtendParkingTariffModel curModel : dataset)
        {
            if (tariff == null)
            {
                curModel.setSelected(false);
            } else {
                curModel.setSelected(curModel.getID() == tariff.getID());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected model in list order, or null when none is selected.
     */
    public ExtendParkingTariffModel getSelected()
    {
        for (ExtendParkingTariffModel curModel : dataset)
        {
            if(curModel.getSelected())
            {
                return  curModel;
            }
        }
        return null;
    }

    /**
     * Selects index 0 and clears the rest; an empty list leaves nothing selected. It does not
     * notify the adapter, so visible rows change only on the next bind or refresh.
     */
    public void setFirstSelected()
    {
        for(int i = 0; i<dataset.size();i++)
        {
            dataset.get(i).setSelected(i == 0);
        }
    }

    public interface SetTariffDelegate {
        void onClickItem(ExtendParkingTariffModel tariff, int position);
    }
}
