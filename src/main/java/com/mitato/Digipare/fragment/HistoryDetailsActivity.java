/*
 * Shows one parking history record passed in the launching Intent's extras on a details screen,
 * and lets the user share that record as an image. onCreate inflates the layout and calls
 * initView, which reads each value from the extras Bundle and sets texts, icons and row
 * visibility; with no extras, only the back button is wired. Several branches depend on the "ura"
 * extra: it picks the map background outside CR and GT, hides the end time and the share button,
 * shows the amount as a cads count, and reveals an extra button panel. The share button calls
 * shareReceipt, which renders the info panel to an image, keeps its Uri in _imageUri and opens a
 * share chooser with it.
 */
package com.mitato.Digipare.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.ViewImageActivity;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.SaveBitmapUtils;

public class HistoryDetailsActivity extends AbstractActivity {

    /**
     * Uri of the saved receipt image. While it is non-null, later shares reuse it instead of
     * capturing and saving the panel again; it stays null if saving returned no Uri, so the next
     * share tries again.
     */
    private Uri _imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_history_details);
        initView();
    }

    /**
     * Wires the back button, then fills every section of the screen from the Intent extras. Each
     * extra is read by its string key, so those keys must match the ones used by whatever starts
     * this activity.
     */
    private void initView() {

        ImageButton ibtnBack = (ImageButton) findViewById(R.id.ibtn_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Without extras nothing below runs, so the layout keeps its default texts and visibility.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            String ura = bundle.getString("ura");

            LinearLayout layImage = (LinearLayout) findViewById(R.id.fragment_history_layImage);
            // Countries CR and GT use a fixed map drawable; any other country looks up a drawable
            // whose name is built from the URA.
            if (ApplicationController.getCountry().equalsIgnoreCase("CR")) {
                layImage.setBackgroundResource(R.drawable.history_details_map_cr);
            } else if (ApplicationController.getCountry().equalsIgnoreCase("GT")) {
                layImage.setBackgroundResource(R.drawable.history_details_map_gt);
            } else {
                // Map background drawable is looked up by name: "map" + URA
                String mapDrawableName = "map" + ura;
                // getIdentifier returns 0 when no drawable has that name, for example ura "123"
                // with no drawable named map123, or a null ura, which gives "mapnull"; the
                // background is then left as the layout defines it.
                int resourceId = getResources().getIdentifier(mapDrawableName, "drawable", getPackageName());
                if (resourceId > 0) {
                    layImage.setBackgroundResource(resourceId);
                }
            }

            // Update top title
            TextView txtViewTitle = (TextView) findViewById(R.id.txt_header_title);
            txtViewTitle.setText(getString(R.string.history_details_title));

            // Vehicle Type
            String sVehicleType = bundle.getString("vehicle_type");

            // The vehicle type arrives as text and is compared with the numeric AppConstants codes
            // turned into strings. An unknown code leaves the layout's default image, motofreight
            // reuses the motorcycle icon, and load/unload reuses the truck icon.
            if (sVehicleType != null) {
                ImageView imgVehicleType = (ImageView) findViewById(R.id.fragment_history_imgVehicleType);
                if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_CAR))) {
                    imgVehicleType.setImageResource(R.drawable.car);
                } else if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_MOTORCYCLE))) {
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                } else if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_TRUCK))) {
                    imgVehicleType.setImageResource(R.drawable.truck);
                } else if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_BUS))) {
                    imgVehicleType.setImageResource(R.drawable.bus);
                } else if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_MOTOFREIGHT))) {
                    imgVehicleType.setImageResource(R.drawable.motorcycle);
                } else if (sVehicleType.equalsIgnoreCase(String.valueOf(AppConstants.VEHICLE_TYPE_LOADUNLOAD))) {
                    imgVehicleType.setImageResource(R.drawable.truck);
                }
            }

            // Plate
            String sLicensePlate = bundle.getString("vehicle_plate");
            TextView txtLicensePlate = (TextView) findViewById(R.id.fragment_history_txtLicensePlate);
            txtLicensePlate.setText(ApplicationController.formatLicensePlate(sLicensePlate));

            // Vehicle name
            String sVehicleName = bundle.getString("vehicle_name");
            TextView txtVehicleName = (TextView) findViewById(R.id.fragment_history_txtVehicleName);
            txtVehicleName.setText(sVehicleName);

            // Origin
            String sOrigin = bundle.getString("origin");
            RelativeLayout layOrigin = (RelativeLayout) findViewById(R.id.fragment_history_layOrigin);
            TextView txtOrigin = (TextView) findViewById(R.id.fragment_history_txtOrigin);
            // Origin, receipt and area are optional rows: when the extra is null or empty the row
            // is set to GONE, so the layout closes up around it instead of showing a blank line.
            if (sOrigin != null && sOrigin.length() > 0) {
                layOrigin.setVisibility(View.VISIBLE);
                txtOrigin.setText(sOrigin);
            } else {
                layOrigin.setVisibility(View.GONE);
            }

            // Receipt
            String sAuthorization = bundle.getString("authorization");
            RelativeLayout layReceipt = (RelativeLayout) findViewById(R.id.fragment_history_layReceipt);
            TextView txtReceipt = (TextView) findViewById(R.id.fragment_history_txtReceipt);
            if (sAuthorization != null && sAuthorization.length() > 0) {
                layReceipt.setVisibility(View.VISIBLE);
                txtReceipt.setText(sAuthorization);
            } else {
                layReceipt.setVisibility(View.GONE);
            }

            // City
            String sCityName = bundle.getString("city_name");
            TextView txtLocation = (TextView) findViewById(R.id.fragment_history_txtLocation);
            txtLocation.setText(sCityName);

            // Area
            String sAreaName = bundle.getString("area_name");
            RelativeLayout layArea = (RelativeLayout) findViewById(R.id.fragment_history_layArea);
            TextView txtArea = (TextView) findViewById(R.id.fragment_history_txtArea);
            if (sAreaName != null && sAreaName.length() > 0) {
                layArea.setVisibility(View.VISIBLE);
                txtArea.setText(sAreaName);
            } else {
                layArea.setVisibility(View.GONE);
            }

            // Spot number is always hidden
            bundle.getString("spot_number");
            // The spot number row is hidden whatever the extra contains.
            RelativeLayout laySpotNumber = (RelativeLayout) findViewById(R.id.fragment_history_laySpotNumber);
            laySpotNumber.setVisibility(View.GONE);

            // Parking from
            String sParkingStartTime = bundle.getString("parking_start_time");
            TextView txtParkingFrom = (TextView) findViewById(R.id.fragment_history_txtFrom);
            // The start time string is parsed with Util.ToDateTime and formatted back to hours and
            // minutes for display.
            txtParkingFrom.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(sParkingStartTime)));

            // Parking to
            String sParkingEndTime = bundle.getString("parking_end_time");
            RelativeLayout layParkingTo = (RelativeLayout) findViewById(R.id.fragment_history_layTo);
            TextView txtParkingTo = (TextView) findViewById(R.id.fragment_history_txtTo);
            // The end time row is hidden when ura is missing or matches either of two specific
            // values; otherwise it shows the end time in the same format as the start.
            if (ura == null || ura.equalsIgnoreCase("9999999972") || ura.equalsIgnoreCase("9999999948")) {
                layParkingTo.setVisibility(View.GONE);
            } else {
                layParkingTo.setVisibility(View.VISIBLE);
                txtParkingTo.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(sParkingEndTime)));
            }

            // Activation
            String sParkingType = bundle.getString("parking_type");

            // A missing parking type defaults to "P", so only an explicit non-"P" value shows the
            // business label.
            if(sParkingType == null){
                sParkingType = "P";
            }

            TextView txtActivation = (TextView) findViewById(R.id.fragment_history_txtActivation);

            if (sParkingType.equalsIgnoreCase("P")) {
                txtActivation.setText(getString(R.string.activation_personal));
            } else {
                txtActivation.setText(getString(R.string.activation_business));
            }

            // Amount
            TextView currencySymbol = (TextView) findViewById(R.id.fragment_history_txtSymbol);
            currencySymbol.setText(Util.getCurrencySymbol(HistoryDetailsActivity.this).trim());

            TextView txtAmount = (TextView) findViewById(R.id.fragment_history_txtAmount);
            // A missing "cads" extra reads as 0. For ura 9999999972 with a positive count, the
            // amount is shown as a count, for example cads 3 gives "3" followed by the cads label,
            // in place of a currency value.
            int cads = bundle.getInt("cads",0);
            if(ura!=null && ura.equalsIgnoreCase("9999999972") && cads>0){
                txtAmount.setText(String.format("%d %s", cads, getString(R.string.cads)));
            }else{
                double dAmount = Util.ToDouble(bundle.getString("value"));
                if(ura!=null && ura.equalsIgnoreCase("9999999944") && dAmount==0){
                    txtAmount.setText(getString(R.string.history_cancelled));
                    currencySymbol.setVisibility(View.GONE);
                }else
                    txtAmount.setText(ApplicationController.formatCurrency(dAmount));
            }

            // Paid through
            String sPaymentMethod = bundle.getString("payment_method");
            TextView txtPaymentMethod = (TextView) findViewById(R.id.fragment_history_txtPaymentMethod);
            // The payment method is appended after the label through %s, so a missing extra prints
            // as the text "null".
            txtPaymentMethod.setText(String.format("%s %s",getString(R.string.history_details_paid_through),sPaymentMethod));


            // Only this URA shows the extra panel; its button opens ViewImageActivity with a fixed
            // drawable and title.
            if(ura!=null && ura.equalsIgnoreCase("9999999903")){
                LinearLayout historyDetailsLayIndaiatuba = findViewById(R.id.history_details_layIndaiatuba);
                historyDetailsLayIndaiatuba.setVisibility(View.VISIBLE);

                Button btCartaoCNPJ = findViewById(R.id.history_details_btCartaoCNPJ);

                btCartaoCNPJ.setOnClickListener((view)-> {
                    ViewImageActivity.Show(HistoryDetailsActivity.this, 99999, "Cart\u00e3o CNPJ", R.drawable.cartaocnpjprimeira, true);
                });

            }
            ImageButton historyDetailsShare = findViewById(R.id.history_details_btShare);

            // This check uses case-sensitive equals, unlike the other URA comparisons. When it
            // hides the button, the listener below is still attached but cannot be clicked.
            if(ura!=null && ura.equals("9999999972"))
                historyDetailsShare.setVisibility(View.GONE);

            historyDetailsShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareReceipt();
                }
            });

        }
    }

    /**
     * Builds the share chooser for the receipt image. On the first call it captures the info panel
     * into a bitmap and saves it through SaveBitmapUtils; later calls reuse the stored Uri.
     */
    private void shareReceipt(){

        // Any failure while capturing, saving or starting the chooser is logged and reported.
        try {
            if(_imageUri==null) {

                RelativeLayout infoLayout = findViewById(R.id.history_details_layInfo);
                // The drawing cache is turned on only long enough to read it. The bitmap is
                // created from the cache before the cache is switched off again.
                infoLayout.setDrawingCacheEnabled(true);

                Bitmap bitmap = Bitmap.createBitmap(infoLayout.getDrawingCache());

                infoLayout.setDrawingCacheEnabled(false);

                // SaveBitmapUtils writes the bitmap and returns the Uri that the chooser streams
                // to the receiving app.
                _imageUri = SaveBitmapUtils.prepareBitmapToShare(this, bitmap);


            }

            Intent shareIntent = ShareCompat.IntentBuilder.from( this)
                    .setType("image/*")
                    .setChooserTitle( getString(R.string.receipt_share_title))
                    .addStream( _imageUri)
                    .createChooserIntent();

            // Grants the chosen app read access to the content Uri so that it can open the image;
            // setFlags replaces any flags already on the chooser intent.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);

        } catch (Throwable ex){
            Log.e("HistoryDetailsActivity", "Unable to share receipt", ex);
            MsgError(getString(R.string.error_processing_request));
        }
    }
}
