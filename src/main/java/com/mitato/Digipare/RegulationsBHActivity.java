/*
 * Shows one vehicle's details: a type icon, the formatted plate, the name, and the RD balance and
 * bonus. The vehicle arrives as the serializable "D" extra, which Show puts there. Null plate and
 * name become empty text. The back button closes the screen.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.uiutils.AbstractActivity;
import com.mitato.Digipare.utils.AppConstants;

public class RegulationsBHActivity extends AbstractActivity {
    private Typeface _fontAllerta;

    /**
     * userVehicle must not be null, because onCreate reads its fields without checking.
     */
    public static void Show(Activity activity, GetUserVehicleResponseModel userVehicle) {
        Intent intent = new Intent(activity, RegulationsBHActivity.class);

        intent.putExtra("D", userVehicle);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regulationsbh);

        // Loads the font used only for the license plate.
        _fontAllerta = createTypeFace("Allerta-Regular.ttf");

        // The cast requires the "D" extra to hold a GetUserVehicleResponseModel, as Show ensures.
        final GetUserVehicleResponseModel car = (GetUserVehicleResponseModel) getIntent().getSerializableExtra("D");

        TextView lblTitle = (TextView) findViewById(R.id.regulationsbh_lblTitle);
        lblTitle.setTypeface(_fontSFCompactDisplayBold);

        // Tipo (carro/moto)
        ImageView imgVehicleType = (ImageView) findViewById(R.id.regulationsbh_imgVehicleType);

        // Motofreight reuses the motorcycle icon and load/unload reuses the truck icon. A type
        // matching none of the constants leaves the layout's default image.
        if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR)
            imgVehicleType.setImageResource(R.drawable.car);
        else if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE)
            imgVehicleType.setImageResource(R.drawable.motorcycle);
        else if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK)
            imgVehicleType.setImageResource(R.drawable.truck);
        else if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS)
            imgVehicleType.setImageResource(R.drawable.bus);
        else if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT)
            imgVehicleType.setImageResource(R.drawable.motorcycle);
        else if (car.getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD)
            imgVehicleType.setImageResource(R.drawable.truck);

        TextView txtLicensePlate = (TextView) findViewById(R.id.regulationsbh_txtLicensePlate);
        txtLicensePlate.setTypeface(_fontAllerta);

        String licensePlate = car.getPlate();

        // An empty string replaces null, so formatLicensePlate always receives a string.
        if (licensePlate == null)
            licensePlate = "";

        txtLicensePlate.setText(ApplicationController.formatLicensePlate(licensePlate));

        TextView txtName = (TextView) findViewById(R.id.regulationsbh_txtName);
        txtName.setTypeface(_fontSFCompactDisplayMedium);

        String vehicleName = car.getVehicleName();

        if (vehicleName == null)
            vehicleName = "";

        txtName.setText(vehicleName);

        TextView lblRotativo = (TextView) findViewById(R.id.regulationsbh_lblRotativo);
        lblRotativo.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtRotativo = (TextView) findViewById(R.id.regulationsbh_txtRotativo);
        txtRotativo.setTypeface(_fontSFCompactDisplayMedium);
        // The balance and the bonus are shown in their plain String.valueOf form, with no currency
        // formatting.
        txtRotativo.setText(String.valueOf(car.getRDBalance()));

        TextView lblBonus = (TextView) findViewById(R.id.regulationsbh_lblBonus);
        lblBonus.setTypeface(_fontSFCompactDisplayMedium);

        TextView txtBonus = (TextView) findViewById(R.id.regulationsbh_txtBonus);
        txtBonus.setTypeface(_fontSFCompactDisplayMedium);
        txtBonus.setText(String.valueOf(car.getRDBonus()));

        TextView lblInfo = (TextView) findViewById(R.id.regulationsbh_lblInfo);
        lblInfo.setTypeface(_fontSFCompactDisplayMedium);

        TextView lblInfo2 = (TextView) findViewById(R.id.regulationsbh_lblInfo2);
        lblInfo2.setTypeface(_fontSFCompactDisplayMedium);

        // Finishes the screen, the same as the system back key.
        ImageButton btBack = (ImageButton) findViewById(R.id.regulationsbh_btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
