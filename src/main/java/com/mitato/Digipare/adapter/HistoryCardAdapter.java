/*
 * Binds a list of history records into cards that all share one layout, choosing what each card
 * shows from the record's operation type code: PAR, SAL or ROT, CAD, REG, BON, BOL and PIX.
 * onCreateViewHolder inflates the card, and the holder's constructor looks up its views and resets
 * them. onBindViewHolder resets the holder again with clear() and then fills, recolors, resizes
 * and hides rows for the one matching type. For some PAR, SAL, ROT, BOL and PIX cards a click
 * listener keeps the row index and, when tapped, reads the same list again to pick and start a
 * detail screen. The list and the activity are the state that binding and clicks share.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.BoletoActivity;
import com.mitato.Digipare.ConfirmPixActivity;
import com.mitato.Digipare.HistoryCreditDetailsActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.fragment.HistoryDetailsActivity;
import com.mitato.Digipare.model.PurchaseBoletoResponseModel;
import com.mitato.Digipare.model.SearchHistoryResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;

public class HistoryCardAdapter extends RecyclerView.Adapter<HistoryCardAdapter.HistoryViewHolder> {
    /**
     * Read by index both while binding and later when a card is tapped. May be null, in which case
     * getItemCount() reports no rows and nothing is bound.
     */
    private ArrayList<SearchHistoryResponseModel> searchHistoryResponseModels;
    /**
     * Source of strings, colors and the currency symbol during binding, and the context from which
     * every detail screen is started.
     */
    private AbstractActivity activity;

    /**
     * Stores the given list reference as is, so later changes to that list appear on screen only
     * after the adapter is told to rebind.
     */
    public HistoryCardAdapter(AbstractActivity activity, ArrayList<SearchHistoryResponseModel> searchHistoryResponseModels) {
        this.activity = activity;
        this.searchHistoryResponseModels = searchHistoryResponseModels;
        // Stable ids come from getItemId(), which returns the position. An item's id is therefore
        // its index, and it changes if rows are inserted or removed ahead of it.
        setHasStableIds(true);
    }

    /**
     * The view type i is not used: every holder inflates the same history_card layout.
     * attachToRoot is false, so the parent supplies only layout parameters and RecyclerView
     * attaches the view itself.
     */
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_card, viewGroup, false);
        HistoryCardAdapter.HistoryViewHolder viewHolder = new HistoryCardAdapter.HistoryViewHolder(activity, inflate);
        return viewHolder;
    }

    /**
     * clear() runs first and resets the shared rows, but it leaves some state in place: text
     * alpha, imgToShow size and background, and the visibility of imgArea, imgAuthorization and
     * imgDateTime. A branch that needs these in a given state has to set them itself.
     */
    public void onBindViewHolder(HistoryViewHolder historyViewHolder, int i) {

        // Holders are reused, so without this reset the texts, click listener and default icons of
        // a previous item would carry over into this card.
        historyViewHolder.clear();

        // Operation types are compared case-sensitively, while bar codes and vehicle types below
        // use equalsIgnoreCase. A type that matches no branch leaves the card exactly as clear()
        // left it: blank texts, no amount and no click listener.
        if (searchHistoryResponseModels.get(i).getOperationType().equals("PAR")) {
            // With this bar code the amount is a count from getcADs() rather than money. %d needs
            // an integral value, so a count of 3 is shown as 3 CAD.
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999972")) {
                historyViewHolder.txtHistoryAmount.setText(String.format("%d CAD", searchHistoryResponseModels.get(i).getcADs()));
                historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
            } else if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999944")) {
                // An exact value of 0 under this bar code shows the history_cancelled text instead
                // of an amount. Any other value is shown as money, the same as in the general case
                // below.
                if (searchHistoryResponseModels.get(i).getValue() == 0) {
                    historyViewHolder.txtHistoryAmount.setText(activity.getString(R.string.history_cancelled));
                } else {
                    historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
                }
                historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
            } else {
                // The symbol and the formatted amount are joined with no space, so a symbol S and
                // an amount A give the text SA.
                historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
                historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
            }

            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);

            // A null or empty area hides both the area icon and its text, but rlt_history_area
            // itself stays visible as clear() set it.
            if (searchHistoryResponseModels.get(i).getArea() == null || searchHistoryResponseModels.get(i).getArea().length() == 0) {
                historyViewHolder.imgArea.setVisibility(View.GONE);
                historyViewHolder.txtHistoryArea.setVisibility(View.GONE);
            } else {
                historyViewHolder.imgArea.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryArea.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryArea.setText(searchHistoryResponseModels.get(i).getArea());
            }
            historyViewHolder.txtHistoryLocation.setText(searchHistoryResponseModels.get(i).getCityName());
            historyViewHolder.txtHistoryLocation.setVisibility(View.VISIBLE);

            // Set explicitly because BOL and PIX cards hide imgDateTime and clear() does not bring
            // it back.
            historyViewHolder.imgDateTime.setVisibility(View.VISIBLE);
            // The raw start time is parsed by Util.ToDateTime, and the result goes to
            // Util.FormatarDataHoraHHMM for display. SAL, ROT, CAD, REG and BON use the same
            // chain.
            historyViewHolder.txtHistoryDateTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getParkingStartTime())));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);

            historyViewHolder.txtHistoryVehicleNumber.setText(ApplicationController.formatLicensePlate(searchHistoryResponseModels.get(i).getVehicleLicensePlate()));
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.VISIBLE);

            historyViewHolder.txtHistoryVehicleName.setText(searchHistoryResponseModels.get(i).getVehicleName());
            historyViewHolder.txtHistoryVehicleName.setVisibility(View.VISIBLE);

            // Layout params are in pixels. A PAR card's vehicle image is 120 by 50, while every
            // other branch uses 120 by 120. clear() leaves the size alone, so each branch must set
            // it, or the previous item's size would remain.
            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 50;
            historyViewHolder.imgToShow.setLayoutParams(params);

            // Vehicle types are string codes: 0 car, 1 and 5 motorcycle, 3 and 6 truck, 4 bus. Any
            // other code shows no image.
            if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_CAR)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.car);
            else if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_MOTORCYCLE)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.motorcycle);
            else if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_TRUCK)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.truck);
            else if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_BUS)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.bus);
            else if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_MOTOFREIGHT)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.motorcycle);
            else if (searchHistoryResponseModels.get(i).getVehicleType().equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_LOADUNLOAD)))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.truck);
            else
                historyViewHolder.imgToShow.setBackground(null);

            // The authorization row appears only when the number is non-empty. This branch never
            // sets imgAuthorization, so the icon keeps whatever visibility the holder had before.
            if (searchHistoryResponseModels.get(i).getAuthorizationNumber() != null && searchHistoryResponseModels.get(i).getAuthorizationNumber().length() > 0) {
                historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryAuthorization.setText(searchHistoryResponseModels.get(i).getAuthorizationNumber());
            } else {
                historyViewHolder.rlt_history_authorization.setVisibility(View.GONE);
            }
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.GONE);

            historyViewHolder.rlt_history_location.setVisibility(View.VISIBLE);

            // With this bar code the booking area is replaced by the imgPatioShopping logo and no
            // listener is set. Because clear() already removed the old listener, tapping such a
            // card does nothing.
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999922")) {
                historyViewHolder.rlBooking.setVisibility(View.GONE);
                historyViewHolder.imgPatioShopping.setVisibility(View.VISIBLE);
            } else {
                historyViewHolder.imgPatioShopping.setVisibility(View.GONE);
                historyViewHolder.rlBooking.setVisibility(View.VISIBLE);

                // The listener stores the index i, not the record, and looks the record up again
                // in the list when clicked.
                historyViewHolder.historyCardDetails.setOnClickListener(new HistoryCardClickedListener(i));
            }

        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("SAL") || searchHistoryResponseModels.get(i).getOperationType().equals("ROT")) {

            // Here the CAD-count format is chosen by getCityID(), not by the bar code as in the
            // PAR branch. A matching city id shows getcADs() with %d; anything else shows money
            // from getValue().
            if (searchHistoryResponseModels.get(i).getCityID().equalsIgnoreCase("9999999972"))
                historyViewHolder.txtHistoryAmount.setText(String.format("%d CAD", searchHistoryResponseModels.get(i).getcADs()));
            else
                historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));

            // SAL, ROT, CAD, BON, BOL and PIX amounts use signup_login, while PAR and REG amounts
            // use red_color.
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);

            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            // The label is checked in this order. A city id of 9999999972 gives
            // history_purchase_cad. Otherwise, bar code 9999999949 gives that same string followed
            // by a space and a fixed city name, bar code 9999999948 gives history_rotativo_bh
            // followed by another city name, and any other bar code gives history_purchase_credit.
            // The city id test wins, so a record matching both it and 9999999949 gets no city
            // name.
            if (searchHistoryResponseModels.get(i).getCityID().equalsIgnoreCase("9999999972"))
                historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.history_purchase_cad));
            else {
                if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999949"))
                    historyViewHolder.bonusRegularizationRedemption.setText(String.format("%s Fortaleza", activity.getString(R.string.history_purchase_cad)));
                else if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999948"))
                    historyViewHolder.bonusRegularizationRedemption.setText(String.format("%s Belo Horizonte", activity.getString(R.string.history_rotativo_bh)));
                else
                    historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.history_purchase_credit));
            }

            // Bar code 9999999949 reuses the authorization row for the payment method, prefixed by
            // history_details_paid_through, and hides the row's icon. Otherwise a non-empty
            // authorization number is shown with its icon, and with no number the row is hidden.
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999949")) {
                historyViewHolder.imgAuthorization.setVisibility(View.GONE);
                historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryAuthorization.setText(String.format("%s %s", activity.getString(R.string.history_details_paid_through), searchHistoryResponseModels.get(i).getPaymentMethod()));
            } else if (searchHistoryResponseModels.get(i).getAuthorizationNumber() != null && searchHistoryResponseModels.get(i).getAuthorizationNumber().length() > 0) {
                // Set visible here because the 9999999949 case, BOL and PIX hide this icon and
                // clear() does not restore it. This is the only place in the adapter where the
                // icon is made visible.
                historyViewHolder.imgAuthorization.setVisibility(View.VISIBLE);
                historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryAuthorization.setText(searchHistoryResponseModels.get(i).getAuthorizationNumber());
            } else {
                historyViewHolder.rlt_history_authorization.setVisibility(View.GONE);
            }

            // txtHistoryPayment is made visible only here. clear() blanks its text and hides it
            // again.
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999948")) {
                historyViewHolder.txtHistoryPayment.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryPayment.setText(String.format("%s %s", activity.getString(R.string.history_details_paid_through), searchHistoryResponseModels.get(i).getPaymentMethod()));
            }

            historyViewHolder.imgDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryDateTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getParkingStartTime())));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);

            // For SAL and ROT the vehicle name row carries a fixed label instead:
            // history_cad_fortaleza for bar code 9999999949, and history_credit for every other
            // bar code.
            historyViewHolder.txtHistoryVehicleName.setVisibility(View.VISIBLE);
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999949"))
                historyViewHolder.txtHistoryVehicleName.setText(activity.getString(R.string.history_cad_fortaleza));
            else
                historyViewHolder.txtHistoryVehicleName.setText(activity.getString(R.string.history_credit));

            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);

            // Bar code 9999999949 gets the fortaleza image; every other SAL or ROT record gets
            // history_saldo.
            if (searchHistoryResponseModels.get(i).getBarCodeUrl().equalsIgnoreCase("9999999949"))
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.fortaleza);
            else
                historyViewHolder.imgToShow.setBackgroundResource(R.drawable.history_saldo);

            // Area, plate and location rows are hidden for SAL and ROT. The location row must be
            // hidden explicitly because clear() makes it visible.
            historyViewHolder.imgArea.setVisibility(View.GONE);
            historyViewHolder.txtHistoryArea.setVisibility(View.GONE);

            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.GONE);

            historyViewHolder.rlt_history_location.setVisibility(View.GONE);

            // Both SAL and ROT cards are tappable; onClick sends either one to
            // HistoryCreditDetailsActivity with the whole record.
            historyViewHolder.historyCardDetails.setOnClickListener(new HistoryCardClickedListener(i));

        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("CAD")) {
            // CAD cards show a CAD count from getcADs() whatever the bar code or city id, with the
            // same %d rule as in the PAR branch.
            historyViewHolder.txtHistoryAmount.setText(String.format("%d CAD", searchHistoryResponseModels.get(i).getcADs()));
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.history_purchase_cad));
            // Same authorization rule as PAR; imgAuthorization is left as it was.
            if (searchHistoryResponseModels.get(i).getAuthorizationNumber() != null && searchHistoryResponseModels.get(i).getAuthorizationNumber().length() > 0) {
                historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryAuthorization.setText(searchHistoryResponseModels.get(i).getAuthorizationNumber());
            } else {
                historyViewHolder.rlt_history_authorization.setVisibility(View.GONE);
            }
            historyViewHolder.imgDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryDateTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getParkingStartTime())));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryVehicleName.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryVehicleName.setText(activity.getString(R.string.history_credit));
            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);
            historyViewHolder.imgToShow.setBackgroundResource(R.drawable.history_cads);
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.GONE);
            historyViewHolder.imgArea.setVisibility(View.GONE);
            historyViewHolder.txtHistoryArea.setVisibility(View.GONE);
            // No click listener is set for CAD, so after clear() the card ignores taps. onClick
            // has no CAD case either.
            historyViewHolder.rlt_history_location.setVisibility(View.GONE);
        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("REG")) {
            // REG and BON build the same card and differ only in amount color and label: a money
            // amount, optional getaCT() text with a QR icon, the date, the plate and the city.
            historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.red_color));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);
            // With a null getaCT(), neither imgArea nor txtHistoryArea visibility is set here. The
            // text is blank from clear(), and both views keep their previous visibility.
            if (searchHistoryResponseModels.get(i).getaCT() != null) {
                historyViewHolder.imgArea.setVisibility(View.VISIBLE);
                // This swaps the area icon. clear() puts booking_history_area back on the next
                // bind, which is why it restores the default icons.
                historyViewHolder.imgArea.setImageResource(R.drawable.history_qrcode);
                historyViewHolder.txtHistoryArea.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryArea.setText(searchHistoryResponseModels.get(i).getaCT());
            }
            historyViewHolder.imgDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryDateTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getParkingStartTime())));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryVehicleNumber.setText(ApplicationController.formatLicensePlate(searchHistoryResponseModels.get(i).getVehicleLicensePlate()));
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.history_regularization));
            historyViewHolder.txtHistoryLocation.setText(searchHistoryResponseModels.get(i).getCityName());
            // Only REG and BON dim the location text, to 0.6, and no branch sets alpha back to
            // full.
            historyViewHolder.txtHistoryLocation.setAlpha(0.6f);
            historyViewHolder.txtHistoryLocation.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);

            // REG sets no listener and does not touch the authorization row, so that row stays
            // hidden as clear() left it, and taps do nothing.
            historyViewHolder.imgToShow.setBackgroundResource(R.drawable.bonus_qr_code);
        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("BON")) {
            // Same card as REG, but with the signup_login color and the history_bonus_reedemed
            // label; likewise no listener is set and the authorization row stays hidden.
            historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);
            if (searchHistoryResponseModels.get(i).getaCT() != null) {
                historyViewHolder.imgArea.setVisibility(View.VISIBLE);
                historyViewHolder.imgArea.setImageResource(R.drawable.history_qrcode);
                historyViewHolder.txtHistoryArea.setVisibility(View.VISIBLE);
                historyViewHolder.txtHistoryArea.setText(searchHistoryResponseModels.get(i).getaCT());
            }
            historyViewHolder.imgDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryDateTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getParkingStartTime())));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryVehicleNumber.setText(ApplicationController.formatLicensePlate(searchHistoryResponseModels.get(i).getVehicleLicensePlate()));
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.history_bonus_reedemed));
            historyViewHolder.txtHistoryLocation.setText(searchHistoryResponseModels.get(i).getCityName());
            historyViewHolder.txtHistoryLocation.setAlpha(0.6f);
            historyViewHolder.txtHistoryLocation.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);

            historyViewHolder.imgToShow.setBackgroundResource(R.drawable.bonus_qr_code);
        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("BOL")) {
            // BOL cards show a title label, a description derived from the request type, the due
            // date, and the activation message in the authorization row.
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.show_boleto_title));

            // Stays empty for any request type other than 0, 1, 2 or 3.
            String description = "";

            // Request types 0 and 3 give fixed credit strings. Type 1 fills payment_select_cad
            // with getCads() and a singular or plural unit, and type 2 fills payment_select_rd
            // with getCads(). The same mapping appears in the PIX branch and in onClick, so
            // changing only one copy makes the card and its detail screen disagree.
            if (searchHistoryResponseModels.get(i).getRequestType() == 0)
                description = activity.getString(R.string.currency_digipare_credit);
            else if (searchHistoryResponseModels.get(i).getRequestType() == 3)
                description = activity.getString(R.string.currency_montesclaros_credit);
            else if (searchHistoryResponseModels.get(i).getRequestType() == 1) {
                // The unit word depends on getCads() == 1: a count of 1 uses currency_cadsp, while
                // a count of 0 or 2 uses currency_cadsp_plural.
                description = String.format(activity.getString(R.string.payment_select_cad), searchHistoryResponseModels.get(i).getCads(), searchHistoryResponseModels.get(i).getCads() == 1 ? activity.getString(R.string.currency_cadsp) : activity.getString(R.string.currency_cadsp_plural));
            } else if (searchHistoryResponseModels.get(i).getRequestType() == 2)
                description = String.format(activity.getString(R.string.payment_select_rd), searchHistoryResponseModels.get(i).getCads());

            // The description goes into the area text with its icon hidden; rlt_history_area is
            // visible from clear().
            historyViewHolder.imgArea.setVisibility(View.GONE);
            historyViewHolder.txtHistoryArea.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryArea.setText(description);

            // The date icon is hidden, and the text shows boleto_due_date followed by
            // getDueDate(). The date is rendered with Util.FormatarData rather than the
            // Util.FormatarDataHoraHHMM used by the other types.
            historyViewHolder.imgDateTime.setVisibility(View.GONE);
            historyViewHolder.txtHistoryDateTime.setText(String.format("%s %s", activity.getString(R.string.boleto_due_date), Util.FormatarData(Util.ToDateTime(searchHistoryResponseModels.get(i).getDueDate()))));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);
            // The authorization row holds the activation message, with its icon hidden.
            historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
            historyViewHolder.imgAuthorization.setVisibility(View.GONE);
            historyViewHolder.txtHistoryAuthorization.setText(searchHistoryResponseModels.get(i).getActivationMessage());
            historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);
            historyViewHolder.imgToShow.setBackgroundResource(R.drawable.boleto);

            // Location and plate are hidden. Every BOL card gets a listener, and onClick then
            // chooses between two screens.
            historyViewHolder.rlt_history_location.setVisibility(View.GONE);
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.GONE);
            historyViewHolder.historyCardDetails.setOnClickListener(new HistoryCardClickedListener(i));

        } else if (searchHistoryResponseModels.get(i).getOperationType().equals("PIX")) {
            // PIX cards follow the BOL layout, with the confirm_pix_title label and the pix_square
            // image.
            historyViewHolder.bonusRegularizationRedemption.setVisibility(View.VISIBLE);
            historyViewHolder.bonusRegularizationRedemption.setText(activity.getString(R.string.confirm_pix_title));

            String description = "";

            if (searchHistoryResponseModels.get(i).getRequestType() == 0)
                description = activity.getString(R.string.currency_digipare_credit);
            else if (searchHistoryResponseModels.get(i).getRequestType() == 3)
                description = activity.getString(R.string.currency_montesclaros_credit);
            else if (searchHistoryResponseModels.get(i).getRequestType() == 1) {
                description = String.format(activity.getString(R.string.payment_select_cad), searchHistoryResponseModels.get(i).getCads(), searchHistoryResponseModels.get(i).getCads() == 1 ? activity.getString(R.string.currency_cadsp) : activity.getString(R.string.currency_cadsp_plural));
            } else if (searchHistoryResponseModels.get(i).getRequestType() == 2)
                description = String.format(activity.getString(R.string.payment_select_rd), searchHistoryResponseModels.get(i).getCads());

            historyViewHolder.imgArea.setVisibility(View.GONE);
            historyViewHolder.txtHistoryArea.setVisibility(View.VISIBLE);
            historyViewHolder.txtHistoryArea.setText(description);

            historyViewHolder.imgDateTime.setVisibility(View.GONE);
            // Unlike BOL, the date comes from getData(), goes through Util.FormatarDataHoraHHMM
            // and is prefixed by confirm_pix_date.
            historyViewHolder.txtHistoryDateTime.setText(String.format("%s %s", activity.getString(R.string.confirm_pix_date), Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(i).getData()))));
            historyViewHolder.txtHistoryDateTime.setVisibility(View.VISIBLE);
            historyViewHolder.rlt_history_authorization.setVisibility(View.VISIBLE);
            historyViewHolder.imgAuthorization.setVisibility(View.GONE);
            historyViewHolder.txtHistoryAuthorization.setText(searchHistoryResponseModels.get(i).getActivationMessage());
            historyViewHolder.txtHistoryAmount.setText(String.format("%s%s", Util.getCurrencySymbol(activity), ApplicationController.formatCurrency(searchHistoryResponseModels.get(i).getValue())));
            historyViewHolder.txtHistoryAmount.setTextColor(ContextCompat.getColor(activity, R.color.signup_login));
            historyViewHolder.txtHistoryAmount.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = historyViewHolder.imgToShow.getLayoutParams();
            params.width = 120;
            params.height = 120;
            historyViewHolder.imgToShow.setLayoutParams(params);
            historyViewHolder.imgToShow.setBackgroundResource(R.drawable.pix_square);

            historyViewHolder.rlt_history_location.setVisibility(View.GONE);
            historyViewHolder.txtHistoryVehicleNumber.setVisibility(View.GONE);
            // A PIX card is tappable only when its activation message, lowercased, contains
            // aguardando. Any other message leaves the listener cleared.
            if (searchHistoryResponseModels.get(i).getActivationMessage().toLowerCase().contains("aguardando"))
                historyViewHolder.historyCardDetails.setOnClickListener(new HistoryCardClickedListener(i));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never asked to read it.
        return searchHistoryResponseModels == null ? 0 : searchHistoryResponseModels.size();
    }

    /**
     * Only swaps the reference and does not notify the adapter, so the caller must trigger a
     * rebind. Until then, listeners that are already set read the new list with their old indexes.
     */
    public void setSearchHistoryResponseModels(ArrayList<SearchHistoryResponseModel> searchHistoryResponseModels) {
        this.searchHistoryResponseModels = searchHistoryResponseModels;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, matching setHasStableIds(true) in the constructor. The
        // id belongs to the row index, not to the record.
        return position;
    }

    // Each position gets its own view type, so holders are never shared between items
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds references to every view of one card, so binding does not repeat findViewById. Its
     * typefaces are inherited from RecyclerViewHolder.
     */
    public class HistoryViewHolder extends RecyclerViewHolder {
        public CardView historyCardDetails;
        public TextView txtHistoryLocation;
        public TextView txtHistoryArea;
        public TextView txtHistoryDateTime;
        public TextView txtHistoryAmount;
        public TextView txtHistoryVehicleNumber;
        public TextView txtHistoryVehicleName;
        public TextView txtHistoryAuthorization;
        public TextView txtHistoryPayment;
        public ImageView imgAuthorization;
        /**
         * Only clear() sets this icon; no branch changes it.
         */
        public ImageView imgLocation;
        public ImageView imgArea;
        public ImageView imgDateTime;
        public ImageView imgToShow;
        public RelativeLayout rlt_history_location;
        /**
         * Only clear() touches this row; it makes the row visible, and no branch hides it.
         */
        public RelativeLayout rlt_history_area;
        public RelativeLayout rlt_history_authorization;
        public RelativeLayout rlBooking;
        /**
         * Shown only for PAR records with bar code 9999999922; clear() hides it before every bind.
         */
        private ImageView imgPatioShopping;
        public TextView bonusRegularizationRedemption;

        /**
         * Looks up every view, sets its typeface, then calls clear() so a new holder starts in the
         * reset state before its first bind.
         */
        public HistoryViewHolder(Activity _activity, View itemView) {
            super(_activity, itemView);

            historyCardDetails = itemView.findViewById(R.id.cv_history_details);
            txtHistoryLocation = itemView.findViewById(R.id.txt_history_location);
            txtHistoryLocation.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryArea = itemView.findViewById(R.id.txt_history_area);
            txtHistoryArea.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryDateTime = itemView.findViewById(R.id.txt_history_time_date);
            txtHistoryDateTime.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryAmount = itemView.findViewById(R.id.txt_history_amount);
            txtHistoryAmount.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryVehicleNumber = itemView.findViewById(R.id.txt_history_vehicle_number);
            // The plate text uses _fontAllerta; the other texts use _fontSFCompactDisplayMedium.
            txtHistoryVehicleNumber.setTypeface(_fontAllerta);
            txtHistoryVehicleName = itemView.findViewById(R.id.txt_history_vehicle_name);
            txtHistoryVehicleName.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryAuthorization = itemView.findViewById(R.id.txt_history_authorization);
            txtHistoryAuthorization.setTypeface(_fontSFCompactDisplayMedium);
            txtHistoryPayment = itemView.findViewById(R.id.txt_history_payment);
            txtHistoryPayment.setTypeface(_fontSFCompactDisplayMedium);
            imgAuthorization = itemView.findViewById(R.id.img_history_authorization);
            imgLocation = itemView.findViewById(R.id.img_history_location);
            imgArea = itemView.findViewById(R.id.img_history_area);
            imgDateTime = itemView.findViewById(R.id.img_history_time_date);
            imgToShow = itemView.findViewById(R.id.img_booked_vehicle);
            rlt_history_location = itemView.findViewById(R.id.rlt_history_location);
            rlt_history_authorization = itemView.findViewById(R.id.rlt_history_authorization);
            rlBooking = itemView.findViewById(R.id.booking_vehicle);
            imgPatioShopping = itemView.findViewById(R.id.history_patio_shopping_logo);
            rlt_history_area = itemView.findViewById(R.id.rlt_history_area);
            bonusRegularizationRedemption = itemView.findViewById(R.id.txt_history_bonus_regularization);
            bonusRegularizationRedemption.setTypeface(_fontSFCompactDisplayMedium);
            // Must stay after all the findViewById calls, because clear() uses those fields and
            // would throw on any that were still null.
            clear();
        }

        /**
         * Resets text, the click listener, the default icons and the main rows' visibility. It
         * does not touch alpha, imgToShow size or background, or the imgArea, imgAuthorization
         * and imgDateTime visibility.
         */
        public void clear() {
            txtHistoryLocation.setText("");
            txtHistoryArea.setText("");
            txtHistoryDateTime.setText("");
            txtHistoryAmount.setText("");
            txtHistoryVehicleNumber.setText("");
            txtHistoryVehicleName.setText("");
            txtHistoryAuthorization.setText("");
            txtHistoryPayment.setText("");
            txtHistoryPayment.setVisibility(View.GONE);
            // Removing the listener here is what leaves CAD, REG and BON cards, and some PAR and
            // PIX cards, untappable.
            historyCardDetails.setOnClickListener(null);
            bonusRegularizationRedemption.setText("");
            bonusRegularizationRedemption.setVisibility(View.GONE);
            // Default icons are restored here because REG and BON swap imgArea to history_qrcode.
            imgLocation.setImageResource(R.drawable.booking_history_location);
            imgArea.setImageResource(R.drawable.booking_history_area);
            imgDateTime.setImageResource(R.drawable.booking_history_date_time);
            imgPatioShopping.setImageResource(R.drawable.patio_shopping_logo);
            imgPatioShopping.setVisibility(View.GONE);
            // Default row visibility is location, booking and area shown, authorization hidden.
            // Each branch then changes only what differs from these defaults.
            rlt_history_location.setVisibility(View.VISIBLE);
            rlt_history_authorization.setVisibility(View.GONE);
            rlBooking.setVisibility(View.VISIBLE);
            rlt_history_area.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stored position is an index into searchHistoryResponseModels, read at click time. The
     * screen that opens depends on the record's operation type.
     */
    private class HistoryCardClickedListener implements View.OnClickListener {

        private int position;

        public HistoryCardClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // PAR records open HistoryDetailsActivity with their fields passed as extras under
                // fixed keys, which the receiving screen reads by the same names.
                if (searchHistoryResponseModels.get(position).getOperationType().equals("PAR")) {
                    Intent intent = new Intent(activity, HistoryDetailsActivity.class);
                    intent.putExtra("ura", searchHistoryResponseModels.get(position).getBarCodeUrl());
                    intent.putExtra("city_name", searchHistoryResponseModels.get(position).getCityName());
                    intent.putExtra("area_name", searchHistoryResponseModels.get(position).getArea());
                    intent.putExtra("parking_start_time", searchHistoryResponseModels.get(position).getParkingStartTime());
                    intent.putExtra("parking_end_time", searchHistoryResponseModels.get(position).getParkingEndTime());
                    intent.putExtra("vehicle_plate", searchHistoryResponseModels.get(position).getVehicleLicensePlate());
                    intent.putExtra("vehicle_name", searchHistoryResponseModels.get(position).getVehicleName());
                    intent.putExtra("vehicle_type", searchHistoryResponseModels.get(position).getVehicleType());

                    // The "cads" extra is added only when the bar code matches. For every other
                    // item the receiver finds no such extra.
                    if (searchHistoryResponseModels.get(position).getBarCodeUrl().equalsIgnoreCase("9999999972"))
                        intent.putExtra("cads", searchHistoryResponseModels.get(position).getcADs());

                    // The value travels as a String, not a double: Double.toString turns 12.5 into
                    // "12.5", so the receiver gets text that it must parse.
                    intent.putExtra("value", Double.toString(searchHistoryResponseModels.get(position).getValue()));
                    intent.putExtra("parking_type", searchHistoryResponseModels.get(position).getBookingType());
                    intent.putExtra("payment_method", searchHistoryResponseModels.get(position).getPaymentMethod());
                    intent.putExtra("origin", searchHistoryResponseModels.get(position).getOrigin());
                    intent.putExtra("authorization", searchHistoryResponseModels.get(position).getAuthorizationNumber());
                    intent.putExtra("spot_number", searchHistoryResponseModels.get(position).getParkingSpace());
                    activity.startActivity(intent);
                } else if (searchHistoryResponseModels.get(position).getOperationType().equals("BOL")) {
                    // A BOL record with bar code 9999999948 whose lowercased activation message
                    // contains aprovado opens HistoryCreditDetailsActivity instead. The return
                    // stops it from also opening BoletoActivity.
                    if (searchHistoryResponseModels.get(position).getBarCodeUrl().equalsIgnoreCase("9999999948") && searchHistoryResponseModels.get(position).getActivationMessage().toLowerCase().contains("aprovado")) {
                        HistoryCreditDetailsActivity.Show(activity, searchHistoryResponseModels.get(position));
                        return;
                    }

                    // Rebuilds the description the card shows, using the same request-type mapping
                    // as onBindViewHolder.
                    String description = "";

                    if (searchHistoryResponseModels.get(position).getRequestType() == 0)
                        description = activity.getString(R.string.currency_digipare_credit);
                    else if (searchHistoryResponseModels.get(position).getRequestType() == 3)
                        description = activity.getString(R.string.currency_montesclaros_credit);
                    else if (searchHistoryResponseModels.get(position).getRequestType() == 1) {
                        description = String.format(activity.getString(R.string.payment_select_cad), searchHistoryResponseModels.get(position).getCads(), searchHistoryResponseModels.get(position).getCads() == 1 ? activity.getString(R.string.currency_cadsp) : activity.getString(R.string.currency_cadsp_plural));
                    } else if (searchHistoryResponseModels.get(position).getRequestType() == 2)
                        description = String.format(activity.getString(R.string.payment_select_rd), searchHistoryResponseModels.get(position).getCads());

                    // Packs the stored payment code, the request number converted to a String, the
                    // url and the due date into a PurchaseBoletoResponseModel for
                    // BoletoActivity.Show.
                    PurchaseBoletoResponseModel purchaseBoletoResponseModel = new PurchaseBoletoResponseModel();
                    purchaseBoletoResponseModel.setLinhaDigitavel(searchHistoryResponseModels.get(position).getPaymentCode());
                    purchaseBoletoResponseModel.setNumeroDoPedido(String.valueOf(searchHistoryResponseModels.get(position).getRequestNumber()));
                    purchaseBoletoResponseModel.setURL(searchHistoryResponseModels.get(position).getUrl());
                    purchaseBoletoResponseModel.setVencimento(searchHistoryResponseModels.get(position).getDueDate());
                    // Passes the description, the money value, the getcADs() count, the model and
                    // the activation message, followed by a final false argument.
                    BoletoActivity.Show(activity, description, searchHistoryResponseModels.get(position).getValue(), searchHistoryResponseModels.get(position).getcADs(), purchaseBoletoResponseModel, searchHistoryResponseModels.get(position).getActivationMessage(), false);
                } else if (searchHistoryResponseModels.get(position).getOperationType().equals("ROT")) {
                    // ROT and SAL both open HistoryCreditDetailsActivity with the whole record.
                    HistoryCreditDetailsActivity.Show(activity, searchHistoryResponseModels.get(position));
                } else if (searchHistoryResponseModels.get(position).getOperationType().equals("SAL")) {
                    HistoryCreditDetailsActivity.Show(activity, searchHistoryResponseModels.get(position));
                } else if (searchHistoryResponseModels.get(position).getOperationType().equals("PIX")) {
                    // Reached only for PIX cards whose message contained aguardando, since no
                    // other PIX card gets a listener. The date is formatted the same way as on the
                    // card.
                    ConfirmPixActivity.Show(activity, 0, searchHistoryResponseModels.get(position).getValue(), Util.FormatarDataHoraHHMM(Util.ToDateTime(searchHistoryResponseModels.get(position).getData())), searchHistoryResponseModels.get(position).getPaymentCode(), searchHistoryResponseModels.get(position).getRequestNumber(), false, false);
                }
            } catch (Throwable throwable) {
            }
        }
    }
}
