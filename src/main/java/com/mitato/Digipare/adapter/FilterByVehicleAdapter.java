/*
 * Shows a user's vehicles as rows with a name, a plate, a type icon and label, and a selected or
 * unselected marker. Selection lives in each GetUserVehicleResponseModel's selected flag rather
 * than in the views. prepareModelToPrepopulateUi sets the flags from an earlier selection, each
 * bind draws its row from its flag, and getFilteredVehicleData hands the same list back with those
 * flags. The list can be swapped with setVehicleList, and a null list counts as empty.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class FilterByVehicleAdapter extends RecyclerView.Adapter {

    /**
     * Activity used for inflation, for the row holders and for resolving the type label strings.
     */
    private Activity _activity;
    private LayoutInflater _inflater;
    private ArrayList<GetUserVehicleResponseModel> _dsVehicle;


    public FilterByVehicleAdapter(Activity activity, ArrayList<GetUserVehicleResponseModel> dsVehicle) {
        this._activity = activity;
        this._inflater = LayoutInflater.from(_activity);
        this._dsVehicle = dsVehicle;
        // With stable ids on, getItemId supplies each row's id, and that id is the position
        // itself.
        setHasStableIds(true);
    }

    /**
     * Returns the adapter's own list instance, so flag changes made in this adapter reach the
     * caller through it.
     */
    public ArrayList<GetUserVehicleResponseModel> getFilteredVehicleData() {
        return _dsVehicle;
    }

    /**
     * Marks each row whose plate equals the plate of any entry in selectedVehicleList, comparing
     * every row with every selected entry. Rows without a match keep whatever flag they already
     * had. For example, rows with plates A, B and C and a selection holding only B end with B
     * flagged and A and C unchanged. Call it after the list is set and before the rows are bound,
     * so the flags show.
     */
    public void prepareModelToPrepopulateUi(ArrayList<GetUserVehicleResponseModel> selectedVehicleList) {
        for (int i = 0; i < _dsVehicle.size(); i++) {
            for (int j = 0; j < selectedVehicleList.size(); j++) {
                if (_dsVehicle.get(i).getPlate().equals(selectedVehicleList.get(j).getPlate())) {
                    _dsVehicle.get(i).setSelected(true);
                }
            }

        }
    }

    /**
     * Only replaces the reference; the rows on screen change once the caller notifies the adapter.
     */
    public void setVehicleList(ArrayList<GetUserVehicleResponseModel> dataset) {
        this._dsVehicle = dataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The same row layout is inflated whatever view type is requested.
        View v = _inflater.inflate(R.layout.filter_vehicle_row, null, false);
        return new Viewholder(_activity, v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        Viewholder viewholder = (Viewholder) viewHolder;
        // The holder reads its model through its own adapter position rather than through the
        // index passed here.
        viewholder.setVehicleData();
    }

    @Override
    public int getItemCount() {
        // A null list reports no rows.
        return _dsVehicle == null ? 0 : _dsVehicle.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the model, but onCreateViewHolder does not use it.
        return _dsVehicle.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Row holder; the two fonts it applies are inherited from RecyclerViewHolder.
     */
    public class Viewholder extends RecyclerViewHolder {

        private ImageView imgVehicleType;
        private TextView txtVehicleType, txtVehicleName, txtVehicleNumber;
        private ImageButton ibtnSelected;
        private RelativeLayout rltVehicleRow;

        public Viewholder(Activity activity, View itemView) {
            super(activity, itemView);

            imgVehicleType = itemView.findViewById(R.id.img_vehicle_search);

            txtVehicleType = itemView.findViewById(R.id.txt_vehicle_type);
            txtVehicleType.setTypeface(_fontSFCompactDisplayMedium);

            txtVehicleName = itemView.findViewById(R.id.txt_vehicle_name_search);
            txtVehicleName.setTypeface(_fontSFCompactDisplayMedium);

            txtVehicleNumber = itemView.findViewById(R.id.txt_vehicle_number_search);
            txtVehicleNumber.setTypeface(_fontAllerta);

            ibtnSelected = itemView.findViewById(R.id.ibtn_vehicle_selection);
            rltVehicleRow = itemView.findViewById(R.id.rlt_vehicle_details_row);
        }

        /**
         * Fills the name, the plate, the selection background, and the type icon and label, all
         * from the model at this holder's position.
         */
        public void setVehicleData() {
            txtVehicleName.setText(_dsVehicle.get(getAdapterPosition()).getVehicleName());
            txtVehicleNumber.setText(_dsVehicle.get(getAdapterPosition()).getPlate());

            // The selected flag picks the select_city or unselect_city background for the
            // selection button.
            if (_dsVehicle.get(getAdapterPosition()).isSelected()) {
                _dsVehicle.get(getAdapterPosition()).setSelected(true);
                ibtnSelected.setBackgroundResource(R.drawable.select_city);
            } else {
                ibtnSelected.setBackgroundResource(R.drawable.unselect_city);
                _dsVehicle.get(getAdapterPosition()).setSelected(false);
            }

            // Codes 5 and 6 reuse the motorcycle and truck icons but have their own labels. Code 2
            // and unlisted codes clear both icon and label.
            switch (_dsVehicle.get(getAdapterPosition()).getVehicleType()) {
                case AppConstants.VEHICLE_TYPE_CAR:
                    imgVehicleType.setImageResource(R.drawable.car);
                    txtVehicleType.setText(_activity.getString(R.string.car));
                    break;
                case AppConstants.VEHICLE_TYPE_MOTORCYCLE:
                    txtVehicleType.setText(_activity.getString(R.string.motorcycle));
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                    break;
                case 2:
                default:
                    imgVehicleType.setImageDrawable(null);
                    txtVehicleType.setText("");
                    break;
                case AppConstants.VEHICLE_TYPE_TRUCK:
                    txtVehicleType.setText(_activity.getString(R.string.truck));
                    imgVehicleType.setImageResource(R.drawable.truck);
                    break;
                case AppConstants.VEHICLE_TYPE_BUS:
                    txtVehicleType.setText(_activity.getString(R.string.bus));
                    imgVehicleType.setImageResource(R.drawable.bus);
                    break;
                case AppConstants.VEHICLE_TYPE_MOTOFREIGHT:
                    txtVehicleType.setText(_activity.getString(R.string.motofreight));
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                    break;
                case AppConstants.VEHICLE_TYPE_LOADUNLOAD:
                    txtVehicleType.setText(_activity.getString(R.string.loadunload));
                    imgVehicleType.setImageResource(R.drawable.truck);
                    break;
            }
        }
    }

    // Delegate interface
    public interface SelectedVehicleListDelegate {
        void setSelectedVehicleCount(ArrayList<String> selectedVehiclesNumberList);
    }
}
