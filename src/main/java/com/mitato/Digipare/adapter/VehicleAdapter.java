/*
 * Feeds a RecyclerView of user vehicles in which each model's own view type decides whether its
 * row is a vehicle card, an add-vehicle tile or a search tile. The adapter and every holder share
 * the one dataset list passed in, so selection is kept as a flag on each model. Vehicle clicks and
 * setSelected change those flags, then notifyDataSetChanged rebinds all rows so setData redraws
 * the highlight from them. Picking a vehicle and tapping the add tile are reported through
 * AddVehicleDelegate. The search tile starts SearchVehicleActivity for a result that the host
 * activity receives under AppConstants.SELECTED_VEHICLE_FROM_SEARCH.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.RegulationsBHActivity;
import com.mitato.Digipare.SearchVehicleActivity;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class VehicleAdapter extends RecyclerView.Adapter {

    /**
     * View type codes; they must match the values getViewType returns on the models, because
     * getItemViewType passes that value straight through without mapping it.
     */
    public static final int ITEM_TYPE_VEHICLE = 0;
    public static final int ITEM_TYPE_SEARCH = 1;
    public static final int ITEM_TYPE_ADD = 2;

    /**
     * Used to inflate rows and as the context for launching screens, reading colors and reaching
     * the input method service.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, so changes the caller makes appear on the next notify,
     * and selection flags set here are visible to the caller.
     */
    private ArrayList<GetUserVehicleResponseModel> dataset;

    private AddVehicleDelegate addVehicleDelegate;

    public VehicleAdapter(Activity activity, ArrayList<GetUserVehicleResponseModel> data, AddVehicleDelegate addVehicleDelegate) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        dataset = data;
        this.addVehicleDelegate = addVehicleDelegate;
    }

    /**
     * Any view type other than 0 and 2 falls through to the search layout, so an unexpected type
     * from a model shows the search tile.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_VEHICLE) {
            return new ViewHolderVehicle(activity, inflater.inflate(R.layout.item_vehicle, parent, false));
        } else if (viewType == ITEM_TYPE_ADD) {
            return new ViewHolderAdd(activity, inflater.inflate(R.layout.item_add_vehicle, parent, false));

        }else {
            return new ViewHolderSearch(activity, inflater.inflate(R.layout.item_search_vehicle, parent, false));
        }
    }

    /**
     * Only vehicle rows bind data here; the add and search tiles are fully set up in their
     * constructors.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_TYPE_VEHICLE) {
            ((ViewHolderVehicle) holder).setData();
        }
    }

    /**
     * Needs a non-null dataset; getItemCount reports 0 for a null list, so the RecyclerView asks
     * for no position in that case.
     */
    @Override public int getItemViewType(int position) {
        return dataset.get(position).getViewType();
    }

    @Override public int getItemCount() {
        return dataset == null ? 0 : dataset.size();
    }

    /**
     * Flags every row whose plate equals the given model's plate, ignoring case, and clears the
     * rest; null clears all rows. Two rows with plates such as "ab123" and "AB123" would both end
     * up flagged. Expects a non-null dataset and a non-null plate on each row.
     */
    public void setSelected(GetUserVehicleResponseModel model) {
        for (GetUserVehicleResponseModel node : dataset) {
            if (model == null) node.setSelected(false);
            else node.setSelected(node.getPlate().equalsIgnoreCase(model.getPlate()));
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first flagged row in list order, or null when the list is null or no row is
     * flagged.
     */
    public GetUserVehicleResponseModel getSelected() {
        if (dataset == null) return null;

        for (GetUserVehicleResponseModel node : dataset) {
            if (node.isSelected()) return node;
        }
        return null;
    }

    /**
     * Returns the index of the first row whose plate matches ignoring case. No match, a null list
     * and any exception inside the loop all give 0, the same result as a match in the first row.
     */
    public int getOffset(String plate) {
        if (dataset == null) return 0;

        try {
            for (int i = 0; i < dataset.size(); i++) {
                if (dataset.get(i).getPlate().equalsIgnoreCase(plate)) return i;
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public class ViewHolderAdd extends RecyclerViewHolder {

        private LinearLayout lnAddVehicleItem;

        public ViewHolderAdd(Activity activity, View view) {
            super(activity, view);
            lnAddVehicleItem = (LinearLayout) view.findViewById(R.id.ln_add_vehicle_item);
            TextView txtAddVehicle = (TextView) view.findViewById(R.id.home_txtAddVehicle);
            txtAddVehicle.setTypeface(_fontSFCompactDisplayMedium);

            // Replaces the layout params of ln_add_vehicle_item so the tile wraps its width, fills
            // the row height and gets a 10px margin on each side.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 10, 10, 10);
            lnAddVehicleItem.setLayoutParams(params);

            // The whole row is clickable, not only the inner layout.
            view.setOnClickListener(new SelectVehicleListener());
        }




        private class SelectVehicleListener implements View.OnClickListener {
            @Override public void onClick(View v) {

                addVehicleDelegate.onClickItem();
            }
        }
    }

    public class ViewHolderSearch extends RecyclerViewHolder {

        private LinearLayout lnSearchVehicle;

        public ViewHolderSearch(Activity activity, View view) {
            super(activity, view);
            lnSearchVehicle = (LinearLayout) view.findViewById(R.id.lt_serach_vehicle);
            TextView txtSearchVehicle = (TextView) view.findViewById(R.id.txt_search_vehicle);
            txtSearchVehicle.setTypeface(_fontSFCompactDisplayMedium);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.MATCH_PARENT);
            params.setMargins(10, 10, 10, 10);
            lnSearchVehicle.setLayoutParams(params);

            view.setOnClickListener(new SelectVehicleListener());
        }




        private class SelectVehicleListener implements View.OnClickListener {
            @Override public void onClick(View v) {

                // Started for a result, so the chosen vehicle comes back to the hosting activity's
                // onActivityResult under this request code, not to the adapter.
                Intent intent = new Intent(VehicleAdapter.this.activity, SearchVehicleActivity.class);
                VehicleAdapter.this.activity.startActivityForResult(intent, AppConstants.SELECTED_VEHICLE_FROM_SEARCH);
            }
        }
    }

    public class ViewHolderVehicle extends RecyclerViewHolder {
        private TextView txtVehicleNumber, txtVehicleName;
        private Button btBalance;
        private ImageView imgPreferred, imgCarType;
        private RelativeLayout lnItem, lnVehicle;

        public ViewHolderVehicle(Activity activity, View view) {
            super(activity, view);

            txtVehicleNumber = (TextView) view.findViewById(R.id.txt_vehicle_number);
            txtVehicleNumber.setTypeface(_fontAllerta);
            txtVehicleName = (TextView) view.findViewById(R.id.current_booking_detail_txtName);
            txtVehicleName.setTypeface(_fontSFCompactDisplayMedium);

            // The balance button opens RegulationsBHActivity for its own row, separately from the
            // row click that selects the vehicle.
            btBalance = view.findViewById(R.id.vehicledetails_btBalance);
            btBalance.setTypeface(_fontSFCompactDisplayMedium);
            btBalance.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // getAdapterPosition is -1 (NO_POSITION) while a row is being removed or
                    // before layout, so this check stops a late click from indexing the list.
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < dataset.size()) {
                        RegulationsBHActivity.Show(activity, dataset.get(getAdapterPosition()));
                    }
                }
            });
            imgPreferred = view.findViewById(R.id.vehicledetails_imgPreferred);
            imgCarType = view.findViewById(R.id.vehicledetails_imgType);

            lnItem = (RelativeLayout) view.findViewById(R.id.ln_vehicle_item);
            // Vehicle cards wrap their content in both directions, unlike the add and search
            // tiles, which fill the row height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            lnItem.setLayoutParams(params);

            // Carries the selection border that both setData and the click listener set.
            lnVehicle = (RelativeLayout) view.findViewById(R.id.home_layAddVehicle);
            view.setOnClickListener(new SelectVehicleListener());
        }

        /**
         * Reads every value from the row at the holder's current adapter position. The whole body
         * sits in a catch-all, so a bad position or a failing getter leaves the row partly drawn
         * instead of ending the bind with an exception.
         */
        public void setData() {
            try {

                String vehicleNumber = dataset.get(getAdapterPosition()).getPlate();
                // A null plate or name is shown as empty text.
                if (vehicleNumber == null) vehicleNumber = "";

                txtVehicleNumber.setText(ApplicationController.formatLicensePlate(vehicleNumber));

                String vehicleName = dataset.get(getAdapterPosition()).getVehicleName();
                if (vehicleName == null) vehicleName = "";

                txtVehicleName.setText(vehicleName);

                // The balance button is visible only when the selected city equals the fixed code
                // in this comparison; with no city selected it stays hidden.
                String operator = ApplicationController.getSelectedCity();
                if (operator == null) {
                    btBalance.setVisibility(View.GONE);
                } else {
                    btBalance.setVisibility(operator.equalsIgnoreCase("9999999948") ? View.VISIBLE : View.GONE);
                    if (operator.equalsIgnoreCase("9999999948")) {
                        // Shows balance and bonus as two whole numbers joined by a slash; a
                        // balance of 12 and a bonus of 3 read "12/3".
                        String balance = String.format("%d/%d", dataset.get(getAdapterPosition()).getRDBalance(), dataset.get(getAdapterPosition()).getRDBonus());
                        btBalance.setText(balance);
                    }
                }

                // The preferred marker shows only for the string "S" in any case; null or any
                // other value hides it.
                if (dataset.get(getAdapterPosition()).getPreferred() != null && dataset.get(getAdapterPosition()).getPreferred().equalsIgnoreCase("S")) {
                    imgPreferred.setVisibility(View.VISIBLE);
                } else {
                    imgPreferred.setVisibility(View.GONE);
                }

                // Selected rows get the select border, the signup_login text color, the colored
                // icon set and a blue balance background; the else branch uses the gray
                // counterparts of each.
                if (dataset.get(getAdapterPosition()).isSelected()) {
                    lnVehicle.setBackgroundResource(R.drawable.select_vehicle_border);
                    txtVehicleName.setTextColor(VehicleAdapter.this.activity.getResources().getColor(R.color.signup_login));
                    txtVehicleName.setTextColor(ContextCompat.getColor(VehicleAdapter.this.activity, R.color.signup_login));
                    txtVehicleNumber.setTextColor(ContextCompat.getColor(VehicleAdapter.this.activity, R.color.signup_login));

                    // Types 1 and 5 share the motorcycle icon, and 3 and 6 share the truck icon.
                    // Type 2 or any other value shows no icon.
                    if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                        imgCarType.setImageResource(R.drawable.car);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE){
                        imgCarType.setImageResource(R.drawable.motorcycle);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK){
                        imgCarType.setImageResource(R.drawable.truck);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_BUS){
                        imgCarType.setImageResource(R.drawable.bus);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT){
                        imgCarType.setImageResource(R.drawable.motorcycle);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                        imgCarType.setImageResource(R.drawable.truck);
                    } else {
                        imgCarType.setImageDrawable(null);
                    }
                    btBalance.setBackgroundResource(R.drawable.circle_blue);
                } else {
                    // Mirrors the type mapping above with the gray icons, so adding a vehicle type
                    // means changing both branches.
                    lnVehicle.setBackgroundResource(R.drawable.not_selected_vehicle_border);
                    txtVehicleName.setTextColor(VehicleAdapter.this.activity.getResources().getColor(R.color.black_color));
                    txtVehicleName.setTextColor(ContextCompat.getColor(VehicleAdapter.this.activity, R.color.text_gray));
                    txtVehicleNumber.setTextColor(ContextCompat.getColor(VehicleAdapter.this.activity, R.color.text_gray));
                    if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                        imgCarType.setImageResource(R.drawable.car_gray);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE){
                        imgCarType.setImageResource(R.drawable.motorcycle_gray);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK){
                        imgCarType.setImageResource(R.drawable.truck_gray);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_BUS){
                        imgCarType.setImageResource(R.drawable.bus_gray);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT){
                        imgCarType.setImageResource(R.drawable.motorcycle_gray);
                    } else if(dataset.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                        imgCarType.setImageResource(R.drawable.truck_gray);
                    } else {
                        imgCarType.setImageDrawable(null);
                    }
                    btBalance.setBackgroundResource(R.drawable.circle_gray);
                }
            } catch (Throwable ignored) {
            }
        }

        private class SelectVehicleListener implements View.OnClickListener {
            @Override public void onClick(View v) {
                if (dataset == null) return;

                // Clears every flag first so exactly the clicked row is flagged afterwards, unlike
                // setSelected, which matches by plate.
                for (int i = 0; i < dataset.size(); i++) {
                    dataset.get(i).setSelected(false);
                }
                if (getAdapterPosition() >= 0 && getAdapterPosition() < dataset.size()) {
                    dataset.get(getAdapterPosition()).setSelected(true);
                    // Sets the border at once; the notifyDataSetChanged below then redraws every
                    // row from the flags anyway.
                    lnVehicle.setBackgroundResource(R.drawable.select_vehicle_border);

                    // The delegate is called after the flag is set and before the rebind, so it
                    // already sees the new selection.
                    addVehicleDelegate.onVehicleSelect(dataset.get(getAdapterPosition()));

                    notifyDataSetChanged();
                    // Hides the soft keyboard from whichever view holds focus, so a keyboard left
                    // open by a text field closes once a vehicle is picked.
                    InputMethodManager imm = (InputMethodManager) VehicleAdapter.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive() && VehicleAdapter.this.activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(VehicleAdapter.this.activity.getCurrentFocus().getWindowToken(), 0);
                    }
                } else {
                    // With a stale position all flags were still cleared, so the list is refreshed
                    // to show no row selected.
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Implemented by the host: onVehicleSelect gets the model just flagged, and onClickItem fires
     * when the add tile is tapped.
     */
    public interface AddVehicleDelegate {
        void onVehicleSelect(GetUserVehicleResponseModel result);

        void onClickItem();
    }
}
