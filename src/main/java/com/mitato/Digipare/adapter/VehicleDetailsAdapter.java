/*
 * Feeds a RecyclerView of the user's vehicles in which each row is either a vehicle card or an
 * add-vehicle tile, chosen from each model's view type. The caller's list is held by reference,
 * and selection is kept as a flag on each model. A vehicle click flags that row alone, opens
 * VehicleDetailsActivity for editing when the profile ID is "0", then rebinds every row so setData
 * redraws borders and name colors. Taps on the add tile are handed to the AddVehicleDelegate.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.VehicleDetailsActivity;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class VehicleDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Private codes used only inside this adapter; getItemViewType maps each model's type onto
     * them.
     */
    private static final int ITEM_TYPE_VEHICLE = 0;
    private static final int ITEM_TYPE_ADD = 1;


    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<GetUserVehicleResponseModel> addVehicleModels;

    /**
     * Implemented by the host to decide what tapping the add tile does.
     */
    public interface AddVehicleDelegate {
        void onClickItem();
    }

    private AddVehicleDelegate addVehicleDelegate;

    public VehicleDetailsAdapter(Activity activity, ArrayList<GetUserVehicleResponseModel> addVehicleModels,
                                 AddVehicleDelegate addVehicleDelegate) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Holds the caller's list by reference, so selection flags set here are seen by the caller
        // too.
        this.addVehicleModels = addVehicleModels;
        this.addVehicleDelegate = addVehicleDelegate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than 0 gets the add-vehicle layout.
        if (viewType == ITEM_TYPE_VEHICLE) {
            return new ViewHolderOne(activity, inflater.inflate(R.layout.item_vehicle, parent, false));
        } else {
            return new ViewHolderTwo(activity, inflater.inflate(R.layout.item_add_vehicle, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Vehicle cards are rebound from the model at this position each time they are shown; the
        // add tile's look is fixed by its constructor.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case ITEM_TYPE_VEHICLE -> {
                ViewHolderOne viewHolderOne = (ViewHolderOne) holder;
                viewHolderOne.setData();
            }
            case 2 -> {
                ViewHolderTwo viewHolderTwo = (ViewHolderTwo) holder;
                viewHolderTwo.setDataToView();
            }


        }
    }


    @Override
    public int getItemViewType(int position) {
        // Collapses the model's type to two values: 0 stays a vehicle card, and any other value,
        // such as 1 or 2, becomes the add tile.
        return addVehicleModels.get(position).getViewType() == ITEM_TYPE_VEHICLE ? ITEM_TYPE_VEHICLE : ITEM_TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        return addVehicleModels == null ? 0 : addVehicleModels.size();
    }

    public class ViewHolderTwo extends RecyclerViewHolder {

        private LinearLayout lnAddVehicleItem;

        ViewHolderTwo(Activity activity, View view) {
            super(activity, view);

            TextView txtAddVehicle = (TextView) view.findViewById(R.id.home_txtAddVehicle);
            txtAddVehicle.setTypeface(_fontSFCompactDisplayMedium);

            lnAddVehicleItem = (LinearLayout) view.findViewById(R.id.ln_add_vehicle_item);
            // Replaces the tile's layout params with wrap-content size and a 10px margin on each
            // side.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            lnAddVehicleItem.setLayoutParams(params);

            view.setOnClickListener(new SelectVehicleListener());
        }

        void setDataToView() {
        }

        private class SelectVehicleListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                addVehicleDelegate.onClickItem();
            }
        }
    }

    public class ViewHolderOne extends RecyclerViewHolder {

        private TextView txtVehicleName,
                txtVehicleNumber;

        private ImageView imgPreferred, imgCarType;
        /**
         * Shadows the adapter's activity field; onCreateViewHolder passes the same Activity to
         * both.
         */
        private Activity activity;
        private RelativeLayout lnItem;

        ViewHolderOne(Activity activity, View view) {
            super(activity, view);
            this.activity = activity;
            imgPreferred = view.findViewById(R.id.vehicledetails_imgPreferred);
            txtVehicleNumber = (TextView) view.findViewById(R.id.txt_vehicle_number);
            txtVehicleNumber.setTypeface(_fontAllerta);
            txtVehicleName = (TextView) view.findViewById(R.id.current_booking_detail_txtName);
            txtVehicleName.setTypeface(_fontSFCompactDisplayMedium);
            imgCarType = view.findViewById(R.id.vehicledetails_imgType);

            lnItem = (RelativeLayout) view.findViewById(R.id.ln_vehicle_item);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            // Gives each card a 10px margin on each side while it wraps its content.
            lnItem.setLayoutParams(params);

            view.setOnClickListener(new SelectVehicleListener());
        }

        /**
         * Runs without a try/catch, so the holder must have a valid adapter position whenever
         * onBindViewHolder calls it. Icons use the colored set in both states; only the border and
         * the name color show selection.
         */
        public void setData() {

            if (addVehicleModels.get(getAdapterPosition()).getPreferred() != null
                    && addVehicleModels.get(getAdapterPosition()).getPreferred().equalsIgnoreCase("S")) {
                imgPreferred.setVisibility(View.VISIBLE);
            } else {
                imgPreferred.setVisibility(View.GONE);
            }

            String vehicleNumber = addVehicleModels.get(getAdapterPosition()).getPlate();
            // A null plate or name is shown as empty text.
            if (vehicleNumber == null) vehicleNumber = "";
            txtVehicleNumber.setText(ApplicationController.formatLicensePlate(vehicleNumber));

            String vehicleName = addVehicleModels.get(getAdapterPosition()).getVehicleName();
            if (vehicleName == null) vehicleName = "";
            txtVehicleName.setText(vehicleName);

            // Selected cards get the select border and the signup_login name color; others get the
            // unselect border and black text.
            if (addVehicleModels.get(getAdapterPosition()).isSelected()) {
                lnItem.setBackgroundResource(R.drawable.select_vehicle_border);
                txtVehicleName.setTextColor(activity.getResources().getColor(R.color.signup_login));
            } else {
                lnItem.setBackgroundResource(R.drawable.unselect_vehicle_border);
                txtVehicleName.setTextColor(activity.getResources().getColor(R.color.black_color));
            }

            // Types 1 and 5 both show the motorcycle, and 3 and 6 both show the truck. Type 2 and
            // unknown values show no icon.
            if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                imgCarType.setImageResource(R.drawable.car);
            } else if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE){
                imgCarType.setImageResource(R.drawable.motorcycle);
            } else if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK){
                imgCarType.setImageResource(R.drawable.truck);
            } else if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_BUS){
                imgCarType.setImageResource(R.drawable.bus);
            } else if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT){
                imgCarType.setImageResource(R.drawable.motorcycle);
            } else if(addVehicleModels.get(getAdapterPosition()).getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                imgCarType.setImageResource(R.drawable.truck);
            } else {
                imgCarType.setImageDrawable(null);
            }
        }

        private class SelectVehicleListener implements View.OnClickListener {
            @Override public void onClick(View v) {
                // NO_POSITION (-1) means the row is being removed or not yet laid out; returning
                // early leaves every flag unchanged.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Clears all flags so that only the clicked row is flagged after the next line.
                for (int i = 0; i < addVehicleModels.size(); i++) {
                    addVehicleModels.get(i).setSelected(false);
                }
                addVehicleModels.get(getAdapterPosition()).setSelected(true);
                // Sets the border at once; the notifyDataSetChanged at the end redraws every card
                // from the flags anyway.
                lnItem.setBackgroundResource(R.drawable.select_vehicle_border);

                // Opens the editor only when the profile ID is "0"; any other profile only changes
                // the selection. getProfileID must not return null here.
                if (ApplicationController.getProfileID().equalsIgnoreCase("0")) {
                    int index = getAdapterPosition();
                    GetUserVehicleResponseModel vehicle = addVehicleModels.get(index);
                    if (vehicle == null) return;

                    // Passes the vehicle's fields with request code
                    // AppConstants.EDIT_VEHICLE_FROM_ACCOUNT; a null name is sent as an empty
                    // string, while the plate and preferred value go as they are.
                    VehicleDetailsActivity.Show(activity, AppConstants.EDIT_VEHICLE_FROM_ACCOUNT,
                            vehicle.getUserId(),
                            vehicle.getVehicleId(),
                            vehicle.getVehicleName() == null ? "" : vehicle.getVehicleName(),
                            vehicle.getPlate(),
                            vehicle.getVehicleType(), vehicle.getPreferred(), vehicle.isAutoDebit());
                }
                // Runs whether or not the editor was opened, so every card redraws from the new
                // flags.
                notifyDataSetChanged();

            }
        }
    }
}
