/*
 * Shows selectable areas as a single-choice list whose look depends on ruleType and, when ruleType
 * is 5, on the user's vehicle. The selection lives in the CityAreaModel objects themselves. A row
 * click or setFirstSelected marks the models by id, redraws every row, then passes the model and
 * its position to SetAreaDelegate. setDataToView reads the bound row from dataset on every bind,
 * so the list must not be swapped or shortened between notify calls, and getSelected reads back
 * the flags those paths set.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.util.Log;
import android.util.TypedValue;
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
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;

    private ArrayList<CityAreaModel> dataset;
    /**
     * Set by the caller: 5 switches rows to the one-line layout with a balance badge, and any
     * other value gives the two-line name layout.
     */
    private int ruleType;
    private AreaAdapter.SetAreaDelegate delegate;
    /**
     * Read only when ruleType is 5, for the vehicle type and the balance values.
     */
    private GetUserVehicleResponseModel vehicle;

    public AreaAdapter(Activity activity, int ruleType, GetUserVehicleResponseModel vehicle, ArrayList<CityAreaModel> areaModelArrayList, AreaAdapter.SetAreaDelegate delegate) {

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.ruleType = ruleType;
        this.vehicle = vehicle;
        this.dataset = areaModelArrayList;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(activity,inflater.inflate(R.layout.item_select_area, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.setDataToView();
    }

    @Override
    public int getItemCount() {
        if (dataset == null)
            return 0;
        return dataset.size();
    }

    public class ViewHolder extends RecyclerViewHolder {


        private TextView txtName, lblSpace, txtBalance;
        private RelativeLayout rtItem;

        public ViewHolder(Activity activity,View itemView) {
            super(activity, itemView);
            rtItem = itemView.findViewById(R.id.rt_select_area);
            lblSpace = itemView.findViewById(R.id.select_area_lblSpace);
            txtBalance = itemView.findViewById(R.id.select_area_txtBalance);
            txtName = itemView.findViewById(R.id.select_area_txt);

            // The listener is set once per holder and resolves the position at click time, so a
            // recycled holder reports its current row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int position = getAdapterPosition();
                        // Guards against NO_POSITION (-1) and against positions past a list that
                        // changed since the last layout.
                        if (dataset != null && position >= 0 && position < dataset.size()) {
                            setSelected(dataset.get(position));
                            notifyDataSetChanged();
                            // The delegate runs after the selection flags are updated, so
                            // getSelected already returns the clicked model inside the callback.
                            delegate.onClickItem(dataset.get(position), position);
                        }
                    } catch (Throwable t) {
                        Log.e("AreaAdapter", "Item click handling failed", t);
                    }
                }
            });
        }

        public void setDataToView() {
            String name = dataset.get(getAdapterPosition()).getName();
            // Rule type 5: names are shown on one line with a balance badge
            if (ruleType != 5) {
                // For other rule types, a name wraps onto two lines at its middle word.
                int total = Util.countWords(name);
                if (total > 0) {
                    String words[] = name.split("\\s+");
                    // spaceAt is half the word count rounded up, so the first line gets the extra
                    // word: 5 words give 3 on the first line and 2 on the second, and 4 words give
                    // 2 and 2. The rest never exceeds spaceAt, so the loop breaks the line at most
                    // once.
                    int spaceAt = ((total / 2) + (total % 2));
                    int count = 0;
                    StringBuilder nameText = new StringBuilder();
                    for (String word : words) {
                        // Words are joined with single spaces, which collapses any run of
                        // whitespace that the split removed.
                        if (count >= spaceAt) {
                            nameText.append("\n");
                            count = 0;
                        } else if (count > 0) {
                            nameText.append(" ");
                        }
                        nameText.append(word);
                        count++;
                    }
                    name = nameText.toString();
                }
            }
            txtName.setText(name);
            txtName.setTypeface(_fontSFCompactDisplayMedium);

            if (ruleType == 5) {
                if (vehicle != null)
                    if (vehicle.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                        // For a motorcycle, the area with id 3 shows a fixed label instead of its
                        // name.
                        if(dataset.get(getAdapterPosition()).getId() == 3)
                        {
                            txtName.setText("MOTO FRETE C/D");
                        }
                    }

                lblSpace.setVisibility(View.VISIBLE);
                txtBalance.setVisibility(View.VISIBLE);
                // The badge shows the vehicle's getRDBalance for id 1 and getRDBonus for id 2; any
                // other id hides it.
                if (dataset.get(getAdapterPosition()).getId() == 1)
                    txtBalance.setText(String.valueOf(vehicle.getRDBalance()));
                else if (dataset.get(getAdapterPosition()).getId() == 2)
                    txtBalance.setText(String.valueOf(vehicle.getRDBonus()));
                else {
                    txtBalance.setVisibility(View.GONE);
                }
                // The size is given in scaled pixels, so it follows the user's font scale.
                txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            } else {
                lblSpace.setVisibility(View.GONE);
                txtBalance.setVisibility(View.GONE);
            }
            // Text color and backgrounds follow the model's selected flag, so every notify redraws
            // the current selection.
            if (dataset.get(getAdapterPosition()).isSelected()) {
                txtName.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
                rtItem.setBackgroundResource(R.drawable.select_duration_border);
                txtBalance.setBackgroundResource(R.drawable.circle_blue);
            } else {
                txtName.setTextColor(ContextCompat.getColor(activity, R.color.color_tab_unselected));
                rtItem.setBackgroundResource(R.drawable.unselect_duration_border);
                txtBalance.setBackgroundResource(R.drawable.circle_gray);
            }

        }
    }

    /**
     * Marks each model whose id equals item's id and clears the rest, and a null item clears all
     * of them. Comparing ids instead of references lets a model from another list select the
     * matching row, and two models with the same id both end up selected. Ends with
     * notifyDataSetChanged so every row redraws.
     */
    public void setSelected(CityAreaModel item) {
        for (CityAreaModel model : dataset) {
            if (item == null) {
                model.setSelected(false);
                continue;
            }
            model.setSelected(model.getId() == item.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected model in list order, or null when none is selected.
     */
    public CityAreaModel getSelected() {
        for (CityAreaModel model : dataset) {
            if (model.isSelected()) {
                return model;
            }
        }
        return null;
    }

    /**
     * Selects the first row and fires the delegate as if that row had been tapped; a null or empty
     * list changes nothing and calls nothing.
     */
    public void setFirstSelected() {
        if (dataset == null || dataset.size() == 0) {
            return;
        }
        for (int i = 0; i < dataset.size(); i++) {
            dataset.get(i).setSelected(i == 0);
        }
        notifyDataSetChanged();

        delegate.onClickItem(dataset.get(0), 0);
    }

    /**
     * Receives the chosen area and its adapter position after each selection.
     */
    public interface SetAreaDelegate {
        void onClickItem(CityAreaModel model, int position);
    }
}
