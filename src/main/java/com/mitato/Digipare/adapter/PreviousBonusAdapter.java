/*
 * RecyclerView adapter that creates one item_prev_bonus card per PrevBonusDetailModel in the list
 * it was given. The holder finds the card view in each row, and binding looks up the model for the
 * row's position. A null list gives zero rows.
 */
package com.mitato.Digipare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.model.PrevBonusDetailModel;

import java.util.ArrayList;

public class PreviousBonusAdapter extends RecyclerView.Adapter<PreviousBonusAdapter.PreviousBonusViewHolder> {
    private Context context;
    private ArrayList<PrevBonusDetailModel> prevBonusDetailModels;

    public PreviousBonusAdapter(Context context, ArrayList<PrevBonusDetailModel> prevBonusDetailModels) {
        this.context = context;
        this.prevBonusDetailModels = prevBonusDetailModels;
        // With stable ids on, getItemId supplies each row's id, and that id is the position.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public PreviousBonusViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the row take the parent's
        // layout params without adding it to the parent yet.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prev_bonus, viewGroup, false);
        return new PreviousBonusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviousBonusViewHolder holder, int i) {
        PrevBonusDetailModel prevBonusDetailModel = prevBonusDetailModels.get(i);
    }

    @Override
    public int getItemCount() {
        return prevBonusDetailModels == null ? 0 : prevBonusDetailModels.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView reuses a holder only for a row of
        // the same type, so holders are not shared between positions.
        return position;
    }

    public class PreviousBonusViewHolder extends RecyclerView.ViewHolder {

        private CardView cvPrevBonus;
        private TextView txtPrevBonusVehicleNumber;

        public PreviousBonusViewHolder(@NonNull View itemView) {
            super(itemView);

            cvPrevBonus = itemView.findViewById(R.id.cv_prev_bonus_details);
        }
    }
}
