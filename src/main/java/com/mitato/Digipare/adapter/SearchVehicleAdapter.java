/*
 * Lists the user's vehicles as rows with a name, a formatted plate, a type icon and label, and a
 * selection marker, and lets one row be chosen at a time. The owner hands in a list through
 * updateDataset and has to refresh the adapter itself. onBindViewHolder records the position in
 * the holder, and setDataToView reads that model. A click clears every model's selected flag,
 * marks the clicked one, passes it to ShowSelectedVehicleNameDelegate, rebinds all rows and hides
 * the soft keyboard. Item IDs and view types both equal the position.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class SearchVehicleAdapter extends RecyclerView.Adapter<SearchVehicleAdapter.SearchVehicleViewHolder> {

    /**
     * Null until updateDataset is called; getItemCount then reports 0 and the click handler
     * ignores taps.
     */
    private ArrayList<GetUserVehicleResponseModel> _dataset;
    private Activity activity;
    /**
     * Receives the chosen vehicle on each row click.
     */
    private ShowSelectedVehicleNameDelegate _selectVehicleDelegate;

    public SearchVehicleAdapter(Activity activity,ShowSelectedVehicleNameDelegate selectVehicleDelegate) {
        this.activity = activity;
        this._dataset = null;
        this._selectVehicleDelegate = selectVehicleDelegate;
        // Declares stable IDs, which getItemId backs with the position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return (null == _dataset ? 0 : _dataset.size());
    }

    @Override
    public SearchVehicleAdapter.SearchVehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so the row's XML layout parameters apply, without attaching
        // it yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_details_row, parent, false);
        return new SearchVehicleAdapter.SearchVehicleViewHolder(activity, view);
    }

    @Override
    public void onBindViewHolder(SearchVehicleAdapter.SearchVehicleViewHolder holder, int position) {
        // Stored before binding because setDataToView reads the model through boundPosition rather
        // than through the adapter position.
        holder.boundPosition = position;
        holder.setDataToView();
    }

    public void updateDataset(ArrayList<GetUserVehicleResponseModel> _searchVehicleModel) {
        // Swaps the list reference only and calls no notify method, so rows change only after the
        // caller refreshes the adapter.
        _dataset = _searchVehicleModel;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so it identifies a slot rather than a vehicle; after a reorder
        // the same ID points at another model.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so a holder created for one position is only ever
        // recycled back into that same position.
        return position;
    }

    public interface ShowSelectedVehicleNameDelegate {
        void setVehicleName(GetUserVehicleResponseModel _searchVehicleModel);
    }

    /**
     * bundle the app elements in a view of vehicle item
     **/
    class SearchVehicleViewHolder extends RecyclerViewHolder {
        // App elements
        RelativeLayout rltVehicleSelectionLayout;
        TextView txtVehicleName, txtVehicleNumber, txtVehicleType;
        ImageButton ibtnSelect;
        ImageView imgVehicleSelection, imgVehicleType;
        /**
         * Written by onBindViewHolder and read while binding; the click handler uses
         * getAdapterPosition instead.
         */
        int boundPosition;

        SearchVehicleViewHolder(Activity activity, final View itemView) {
            super(activity, itemView);
            ibtnSelect = itemView.findViewById(R.id.ibtn_vehicle_selection);
            imgVehicleSelection = itemView.findViewById(R.id.img_vehicle_selection);
            imgVehicleType = itemView.findViewById(R.id.img_vehicle_search);
            txtVehicleType = itemView.findViewById(R.id.txt_vehicle_type);
            txtVehicleType.setTypeface(_fontSFCompactDisplayMedium);
            txtVehicleName = itemView.findViewById(R.id.txt_vehicle_name_search);
            txtVehicleName.setTypeface(_fontSFCompactDisplayMedium);
            txtVehicleNumber = itemView.findViewById(R.id.txt_vehicle_number_search);
            txtVehicleNumber.setTypeface(_fontAllerta);
            rltVehicleSelectionLayout = itemView.findViewById(R.id.rlt_vehicle_details_row);
            itemView.setOnClickListener(new SelectVehicle());
        }

        /**
         * inflate the elements with values from the dataset
         */
        void setDataToView() {
            // Anything thrown while binding is caught and logged, which can leave the row partly
            // filled.
            try {
                String vehicleName = _dataset.get(boundPosition).getVehicleName();
                // A null name or plate becomes an empty string, so the text views and
                // formatLicensePlate always get a non-null value.
                vehicleName = (vehicleName == null ? "" : vehicleName);
                txtVehicleName.setText(vehicleName);

                String plate = _dataset.get(boundPosition).getPlate();
                plate = (plate != null ? plate : "");
                txtVehicleNumber.setText(ApplicationController.formatLicensePlate(plate));

                // Icon by type code: 0 car, 1 motorcycle, 3 truck, 4 bus, 5 motorcycle, 6 truck.
                // Any other code, such as 2, shows no icon.
                if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                    imgVehicleType.setImageResource(R.drawable.car);
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK) {
                    imgVehicleType.setImageResource(R.drawable.truck);
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_BUS) {
                    imgVehicleType.setImageResource(R.drawable.bus);
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT) {
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                }else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                    imgVehicleType.setImageResource(R.drawable.truck);
                } else {
                    imgVehicleType.setImageDrawable(null);
                }

                // The marker background follows the model's selected flag on every bind.
                if (_dataset.get(boundPosition).isSelected()) {
                    ibtnSelect.setBackgroundResource(R.drawable.search_vehicle_select);
                } else {
                    ibtnSelect.setBackgroundResource(R.drawable.search_vehicle_unselect);
                }

                // Label by type code: 5 uses R.string.motofreight and 6 uses R.string.truck. Any
                // other code shows no label.
                if(_dataset.get(boundPosition).getVehicleType()==AppConstants.VEHICLE_TYPE_CAR){
                    txtVehicleType.setText(activity.getString(R.string.car));
                }else if(_dataset.get(boundPosition).getVehicleType()==AppConstants.VEHICLE_TYPE_MOTORCYCLE){
                    txtVehicleType.setText(activity.getString(R.string.motorcycle));
                }else if(_dataset.get(boundPosition).getVehicleType()==AppConstants.VEHICLE_TYPE_TRUCK){
                    txtVehicleType.setText(activity.getString(R.string.truck));
                }else if(_dataset.get(boundPosition).getVehicleType()==AppConstants.VEHICLE_TYPE_BUS){
                    txtVehicleType.setText(activity.getString(R.string.bus));
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT) {
                    txtVehicleType.setText(activity.getString(R.string.motofreight));
                } else if (_dataset.get(boundPosition).getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                    txtVehicleType.setText(activity.getString(R.string.truck));
                } else {
                    txtVehicleType.setText("");
                }
            } catch (Throwable e){
                Log.e("SearchVehicleAdapter", "Failed to bind vehicle row", e);
            }
        }

        /**
         * handles click events of a vehicle item
         */
        private class SelectVehicle implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Ignores taps while the list is unset or while the holder has no valid position,
                // for example during a removal.
                if (_dataset == null || getAdapterPosition() < 0 || getAdapterPosition() >= _dataset.size()) {
                    return;
                }
                try {
                    // Clears every flag first so that exactly one vehicle is selected afterwards.
                    for (int i = 0; i < _dataset.size(); i++) {
                        _dataset.get(i).setSelected(false);
                    }

                    _dataset.get(getAdapterPosition()).setSelected(true);

                    // Updates this row at once; the later full refresh redraws the other rows with
                    // their cleared markers.
                    ibtnSelect.setBackgroundResource(R.drawable.search_vehicle_select);
                    _selectVehicleDelegate.setVehicleName(_dataset.get(getAdapterPosition()));
                    // The refresh comes after the delegate call, so the delegate sees the new
                    // flags before the rows rebind.
                    notifyDataSetChanged();
                    //  Hide keyboard
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard only when the input method is active and some view has
                    // focus, because the window token comes from that focused view.
                    if (imm != null && imm.isActive() && activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                } catch (Throwable e){ }
            }
        }
    }
}
