/*
 * Shows day-range filter choices as a set of single-selection text chips. Each bind paints the
 * chip from the model's days text and selected flag. It also attaches a fresh click listener that
 * rewrites every model's flag, tells the optional OnItemClickListener which item was chosen and
 * refreshes the whole list. The model list is shared by reference, so selection flags set here are
 * visible to whoever built it.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.FilterByDaysModel;

import java.util.ArrayList;

public class FilterByDaysAdapter extends RecyclerView.Adapter<FilterByDaysAdapter.Viewholder>
{
    private ArrayList<FilterByDaysModel> filterByDaysModels;
    private Activity activity;
    private LayoutInflater inflater;
    public FilterByDaysAdapter(Activity activity, ArrayList<FilterByDaysModel> filterByDaysModels)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.filterByDaysModels = filterByDaysModels;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = inflater.inflate(R.layout.item_filter_number_of_days, null, false);
        Viewholder viewholder = new Viewholder(activity, itemview);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, int position)
    {
        // Binding uses the position argument directly, while the click handler looks positions up
        // again at tap time.
        holder.txtFilterByDays.setText(filterByDaysModels.get(position).getDays());
        if(filterByDaysModels.get(position).isDaysSelected())
        {
            holder.txtFilterByDays.setBackgroundResource(R.color.signup_login);
            holder.txtFilterByDays.setTextColor(ContextCompat.getColor(activity,R.color.white_color));
        }
        else
        {
            holder.txtFilterByDays.setBackgroundResource(R.color.color_add_vehicle);
            holder.txtFilterByDays.setTextColor(ContextCompat.getColor(activity,R.color.color_get_started_signup));
        }

        // Set on every bind, replacing the previous listener; positions are read from the holder
        // when tapped, not captured here.
        holder.txtFilterByDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Selects by layout position. If the holder has no position (-1), no index
                // matches, so every chip ends up deselected and the refresh below shows that.
                for(int i = 0;i<filterByDaysModels.size();i++)
                {
                    if(i == holder.getLayoutPosition())
                    {
                        filterByDaysModels.get(i).setDaysSelected(true);
                    }
                    else {
                        filterByDaysModels.get(i).setDaysSelected(false);
                    }
                }
                // The callback fires only for an adapter position inside the list. The list is
                // redrawn in either case, so the rewritten flags appear.
                if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < filterByDaysModels.size())
                {
                    // The listener is optional; it takes effect once supplied through setListener.
                    if (mListener != null) {
                        mListener.onItemClick(holder.getAdapterPosition(), filterByDaysModels.get(holder.getAdapterPosition()));
                    }
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetChanged();
                }
            }
        });
    }
    public class Viewholder extends RecyclerViewHolder implements View.OnClickListener
    {
        private TextView txtFilterByDays;
        Viewholder(Activity activity, View itemview)
        {
            super(activity, itemview);
            txtFilterByDays = itemview.findViewById(R.id.filter_number_of_days_text);
            txtFilterByDays.setTypeface(_fontSFCompactDisplayMedium);
        }
        @Override
        public void onClick(View v)
        {
        }
    }

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position, FilterByDaysModel model);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // A null list counts as empty.
        if (filterByDaysModels != null) {
            count = filterByDaysModels.size();
        }
        return count;
    }
}
