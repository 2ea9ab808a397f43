/*
 * Shows parking time slots as tappable rows and tracks the chosen one through each
 * SelectTimeForParkingModel's time-selected flag in the caller's list, so the adapter and its
 * owner share that state. A tap in ViewHolder clears every flag, sets the tapped row's flag and
 * notifies the SelectTime callback. It then rebinds all rows so setDataToView repaints the colours
 * and borders. isSelected and getSelected read the same flags so the owner can check the choice
 * later.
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
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.SelectTimeForParkingModel;

import java.util.ArrayList;

public class SelectTimeAdapter extends RecyclerView.Adapter<SelectTimeAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so selection flags set here are seen by whoever built the
     * list, and the other way round.
     */
    private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;
    private Activity activity;
    private SelectTime selectTime;
    private LayoutInflater inflater;

    public SelectTimeAdapter(Activity activity, ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels, SelectTime selectTime) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.selectTimeForParkingModels = selectTimeForParkingModels;
        this.selectTime = selectTime;
    }

    @Override
    public SelectTimeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity, inflater.inflate(R.layout.item_select_time, parent, false));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setDataToView();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created and isSelected returns false without
        // touching the list.
        return selectTimeForParkingModels == null ? 0 : selectTimeForParkingModels.size();
    }

    public boolean isSelected() {
        if (getItemCount() == 0)
            return false;
        for (int i = 0; i < selectTimeForParkingModels.size(); i++) {
            if (selectTimeForParkingModels.get(i).isTimeSelected())
                return true;
        }
        return false;
    }

    /**
     * Returns the first row whose flag is set, or null when none is; the isSelected check means
     * the list is scanned twice when a selection exists.
     */
    public SelectTimeForParkingModel getSelected() {
        if (!isSelected())
            return null;
        for (int i = 0; i < selectTimeForParkingModels.size(); i++) {
            if (selectTimeForParkingModels.get(i).isTimeSelected())
                return selectTimeForParkingModels.get(i);
        }
        return null;
    }

    public class ViewHolder extends RecyclerViewHolder {

        private TextView txtSelectTime;
        private RelativeLayout rtSelectTime;


        public ViewHolder(Activity activity, View view) {
            super(activity, view);

            txtSelectTime = (TextView) view.findViewById(R.id.txt_start_parking_time);
            rtSelectTime = (RelativeLayout) view.findViewById(R.id.rt_select_time);
            view.setOnClickListener(new SelectTimeClickListener());

        }

        public void setDataToView() {

            // The row is looked up through getAdapterPosition rather than through a stored
            // position field.
            txtSelectTime.setText(selectTimeForParkingModels.get(getAdapterPosition()).getTime());
            txtSelectTime.setTypeface(_fontSFCompactDisplayMedium);
            // Both branches set text colour and border explicitly, so a recycled holder never
            // keeps another row's highlight.
            if (selectTimeForParkingModels.get(getAdapterPosition()).isTimeSelected()) {
                txtSelectTime.setTextColor(activity.getResources().getColor(R.color.signup_login));
                rtSelectTime.setBackgroundResource(R.drawable.select_duration_border);
            } else {
                txtSelectTime.setTextColor(activity.getResources().getColor(R.color.color_tab_unselected));
                rtSelectTime.setBackgroundResource(R.drawable.unselect_duration_border);
            }
        }

        private class SelectTimeClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Clearing every flag first means a valid tap leaves exactly one row selected. A
                // tap whose position is -1 (holder no longer tied to a row) leaves nothing
                // selected at all.
                for(int i = 0; i < selectTimeForParkingModels.size(); i++) {
                    selectTimeForParkingModels.get(i).setTimeSelected(false);
                }
                if(getAdapterPosition()>=0   && getAdapterPosition() < selectTimeForParkingModels.size()) {
                    selectTimeForParkingModels.get(getAdapterPosition()).setTimeSelected(true);
                    // The border is set at once on the tapped view; the notifyDataSetChanged below
                    // then rebinds every row, which also resets the previously selected one.
                    view.setBackgroundResource(R.drawable.select_duration_border);
                    // The callback runs after the flags are updated, so calling getSelected from
                    // inside it already returns this slot.
                    selectTime.selectTimeSlot(selectTimeForParkingModels.get(getAdapterPosition()));
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

    }
    /**
     * Implemented by the owner to hear about each tap on a valid row; it receives the slot model
     * itself, not its position.
     */
    public interface SelectTime {
         void selectTimeSlot(SelectTimeForParkingModel time);
    }
}
