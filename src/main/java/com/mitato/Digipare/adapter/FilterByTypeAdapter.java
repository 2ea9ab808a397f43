/*
 * Shows filter-type choices as single-selection text chips, one per model. Binding colors each
 * chip from the model's selected flag and sets a click handler. For a valid position only, that
 * handler moves the selection to the tapped chip, informs the optional OnItemClickListener and
 * redraws every row. The list passed in is shared, so the selected flags set here stay on the
 * caller's models.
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
import com.mitato.Digipare.model.FilterByTypeModel;

import java.util.ArrayList;

public class FilterByTypeAdapter extends RecyclerView.Adapter<FilterByTypeAdapter.Viewholder>
{
    private ArrayList<FilterByTypeModel> filterByTypeModels;
    private Activity activity;
    private LayoutInflater inflater;
    public  FilterByTypeAdapter(Activity activity, ArrayList<FilterByTypeModel> filterByTypeModels)
    {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.filterByTypeModels = filterByTypeModels;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemview = inflater.inflate(R.layout.item_filter_by_type,null,false);
        Viewholder viewholder = new Viewholder(activity, itemview);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, int position)
    {
        // The chip text is the model's filter type. Both branches below set the background and the
        // text color, so a recycled chip loses its old styling.
        holder.txtFilterByType.setText(filterByTypeModels.get(position).getFilterType());
        if(filterByTypeModels.get(position).isFilterTypeSelected())
        {
            holder.txtFilterByType.setBackgroundResource(R.color.signup_login);
            holder.txtFilterByType.setTextColor(ContextCompat.getColor(activity,R.color.white_color));
        }
        else {

            holder.txtFilterByType.setBackgroundResource(R.color.color_add_vehicle);
            holder.txtFilterByType.setTextColor(ContextCompat.getColor(activity,R.color.color_get_started_signup));
        }
        holder.txtFilterByType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // A tap on a holder with no valid adapter position, such as -1 while it is being
                // removed, changes nothing and triggers no refresh.
                if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < filterByTypeModels.size())
                {
                    // Every model's flag is rewritten, leaving only the one at the holder's layout
                    // position selected.
                    for (int i = 0; i < filterByTypeModels.size(); i++)
                    {
                        if (i == holder.getLayoutPosition())
                        {
                            filterByTypeModels.get(i).setFilterTypeSelected(true);
                        }
                        else
                        {
                            filterByTypeModels.get(i).setFilterTypeSelected(false);
                        }
                    }

                    // The callback gets the adapter position and its model after the flags are
                    // updated, so the listener sees the new selection.
                    if (mListener != null)
                    {
                        mListener.onItemClick(holder.getAdapterPosition(), filterByTypeModels.get(holder.getAdapterPosition()));
                    }

                    notifyDataSetChanged();
                }

            }
        });
    }
    class  Viewholder extends RecyclerViewHolder
    {
        private TextView txtFilterByType;
        Viewholder(Activity activity, View itemView)
        {
            super(activity, itemView);
            txtFilterByType = itemView.findViewById(R.id.txt_filter_by_type);
            txtFilterByType.setTypeface(_fontSFCompactDisplayMedium);
        }
    }

    /**
     * May stay null, in which case taps still update the selection but report nothing.
     */
    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position, FilterByTypeModel model);
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount()
    {
        int count = 0;

        // A null list counts as empty.
        if (filterByTypeModels != null) {
            count = filterByTypeModels.size();
        }

        return count;
    }
}
