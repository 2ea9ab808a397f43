/*
 * Lists extension time options, each with a duration and a charge, as a single-selection list.
 * Binding reads the model at the holder's adapter position, formats the charge and highlights the
 * selected option. A tap clears every selected flag, sets the tapped one, hands that model to the
 * ExtendBytimeListener and then redraws all rows. Selection state lives only in the models' flags
 * inside the shared list.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.ExtendParkingRuleThreeResp;

import java.util.ArrayList;

public class ExtendTimeVehicleAdapter extends RecyclerView.Adapter<ExtendTimeVehicleAdapter.ViewHolderOne>
{
    private ArrayList<ExtendParkingRuleThreeResp> extendParkingRuleThreeResps;
    private ExtendBytimeListener extendBytimeListener;
    private Activity activity;
    private LayoutInflater inflater;
    public ExtendTimeVehicleAdapter(Activity activity, ArrayList<ExtendParkingRuleThreeResp> extendParkingRuleThreeResps, ExtendBytimeListener extendBytimeListener)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.extendParkingRuleThreeResps = extendParkingRuleThreeResps;
        this.extendBytimeListener = extendBytimeListener;
    }

    @NonNull
    @Override
    public ViewHolderOne onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemview = inflater.inflate(R.layout.item_extend_parking, null, false);
        ViewHolderOne viewHolderOne = new ViewHolderOne(itemview);
        return viewHolderOne;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderOne holder, int position) {
        holder.setData();
    }

    @Override
    public int getItemCount()
    {
        int count = 0;

        // A null list is shown as empty.
        if (extendParkingRuleThreeResps != null) {
            count = extendParkingRuleThreeResps.size();
        }
        return count;
    }

    public class ViewHolderOne extends RecyclerView.ViewHolder
    {
        private TextView txtExtendTime;
        private TextView txtExtendTimeCharges;
        private LinearLayout ltExtendTime;
        public ViewHolderOne(View view)
        {
            super(view);
            txtExtendTime = view.findViewById(R.id.txt_extend_time);
            txtExtendTimeCharges = view.findViewById(R.id.txt_extend_time_charges);
            ltExtendTime = view.findViewById(R.id.lt_extend_parking);
            itemView.setOnClickListener(new SelectVehicleListener());
        }

        public void setData()
        {
            // Formats to two decimals in the default format locale; for example, 2.5 becomes 2.50.
            // When the app language contains ES or PT, the dot is swapped for a comma, giving
            // 2,50. A value formatted without a dot is left as it is.
            String chargesValue = String.format("%.2f", extendParkingRuleThreeResps.get(getAdapterPosition()).getValue());
            if(chargesValue.contains(".") && (ApplicationController.getLanguage().contains("ES") || ApplicationController.getLanguage().contains("PT")))
            {
                chargesValue = chargesValue.replace('.', ',');
            }
            // The prefix comes from the rupiee string resource and is joined directly to the
            // number with no space.
            txtExtendTimeCharges.setText(activity.getString(R.string.rupiee) + chargesValue);

            // The duration is shown as its raw value, a space, then the min string; no hour
            // conversion is done here.
            txtExtendTime.setText(extendParkingRuleThreeResps.get(getAdapterPosition()).getDuration() + " " + activity.getString(R.string.min));
            // Both branches set the background and both text colors, so a recycled holder never
            // keeps the previous row's highlight.
            if(extendParkingRuleThreeResps.get(getAdapterPosition()).isSelected())
            {
                ltExtendTime.setBackgroundResource(R.drawable.select_vehicle_border);
                txtExtendTimeCharges.setTextColor(activity.getResources().getColor(R.color.signup_login));
                txtExtendTime.setTextColor(activity.getResources().getColor(R.color.signup_login));
            }
            else
            {
                ltExtendTime.setBackgroundResource(R.drawable.unselect_vehicle_border);
                txtExtendTimeCharges.setTextColor(activity.getResources().getColor(R.color.black_color));
                txtExtendTime.setTextColor(activity.getResources().getColor(R.color.black_color));
            }
        }
        private class SelectVehicleListener implements View.OnClickListener
        {
            @Override
            public void onClick(View v)
            {
                // A holder not bound to an item, such as one being removed, ignores the tap.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                {
                    return;
                }
                // Clearing every flag first leaves exactly the tapped option selected after this
                // handler.
                for(int i=0; i<extendParkingRuleThreeResps.size(); i++)
                {
                    extendParkingRuleThreeResps.get(i).setSelected(false);
                }
                extendParkingRuleThreeResps.get(getAdapterPosition()).setSelected(true);
                // The listener runs before the refresh, so rows redraw after any changes it makes
                // to the models.
                extendBytimeListener.onClickItem(extendParkingRuleThreeResps.get(getAdapterPosition()));
                notifyDataSetChanged();
            }
        }
    }
    public interface ExtendBytimeListener
    {
        public void onClickItem(ExtendParkingRuleThreeResp extendParkingRuleThreeResp);
    }
}
