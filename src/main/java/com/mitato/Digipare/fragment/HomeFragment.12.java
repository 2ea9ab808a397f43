package com.mitato.Digipare.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.AddCadsActivity;
import com.mitato.Digipare.AddRotativoBHActivity;
import com.mitato.Digipare.AddSaldoActivity;
import com.mitato.Digipare.AddVehicleActivity;
import com.mitato.Digipare.CurrentActiveBookingActivity;
import com.mitato.Digipare.LandingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.RegulationsActivity;
import com.mitato.Digipare.RequestPermissionActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.adapter.AreaAdapter;
import com.mitato.Digipare.adapter.CurrentBookingAdapter;
import com.mitato.Digipare.adapter.SelectTimeAdapter;
import com.mitato.Digipare.adapter.TariffAdapter;
import com.mitato.Digipare.adapter.TariffSPAdapter;
import com.mitato.Digipare.adapter.VehicleAdapter;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.location.LocationFindOneTime;
import com.mitato.Digipare.model.BookParkingRequestModel;
import com.mitato.Digipare.model.CityAreaModel;
import com.mitato.Digipare.model.DurationWithChargeModel;
import com.mitato.Digipare.model.GetCityResponseModel;
import com.mitato.Digipare.model.GetUserVehicleResponseModel;
import com.mitato.Digipare.model.HomeUIParameterModel;
import com.mitato.Digipare.model.PreBookingFortalezaRequestModel;
import com.mitato.Digipare.model.PreBookingSaoPauloRequestModel;
import com.mitato.Digipare.model.SelectTimeForParkingModel;
import com.mitato.Digipare.permissions.AppPermission;
import com.mitato.Digipare.uiutils.AbstractFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends AbstractFragment implements LocationListener {

   private LandingActivity _landingActivity;

   private EditText _txtSpotNumber;
   private RelativeLayout _layStartTimeSP;
   private RecyclerView _lstStartTimeSP;

   private TariffAdapter _tariffAdapter;
   private SelectTimeAdapter _selectTimeAdapter;

   private DurationWithChargeModel _tariffSelected;
   private CityAreaModel _selectedArea;
   private GetUserVehicleResponseModel _vehicleSelected;

   private double _latitude;
   private double _longitude;
   private boolean _executing = false;

   private ScrollView _scl;
   private Button _btStartParking;
   private HomeUIParameterModel homeUIParameterModel;
   private GetCityResponseModel _selectedCity;
   private ArrayList<SelectTimeForParkingModel> selectTimeForParkingModels;
   private BookParkingRequestModel bookParkingRequestModel;
   private PreBookingFortalezaRequestModel preBookingFortalezaRequestModel;
   private PreBookingSaoPauloRequestModel preBookingSaoPauloRequestModel;
   private SelectTimeForParkingModel selectTimeForParkingModel;
   private ApplicationController _controller;

   private String _geocodeCity = "";

   /**
    * Only rule type 3 sends a start time, and only when slots exist and one is selected. Otherwise
    * the start time is the empty string. For city 9999999972 with no IMEI, the method shows a
    * message and returns without calling confirmListener.
    */
   private void BuildConfirmParkingDialog(LandingActivity.ConfirmParkingResponseInterface confirmListener) {
      String startTime = "";
      if (_selectedCity.getParkingRuleType() == 3) {
         if (selectTimeForParkingModels != null && selectTimeForParkingModels.size() > 0) {
            if (_selectTimeAdapter.isSelected()) {
               startTime = _selectTimeAdapter.getSelected().getTime();
            }
         }
      }

      // Nesta cidade nao prossegue sem IMEI
      if (_selectedCity.getCityId().equals("9999999972") && Util.GetIMEI(_landingActivity) == null) {
         _landingActivity.MsgInfo(getString(R.string.request_permission_imei_not_found));
         return;
      }

      _landingActivity.showConfirmation(
            _selectedCity,
            _geocodeCity,
            _vehicleSelected,
            _selectedArea,
            _tariffSelected,
            startTime,
            _txtSpotNumber.getText().toString(),
            _latitude,
            _longitude,
            confirmListener);
   }

   /**
    * Regulations open only for city 9999999972; in other cities, or with no city, the tap does
    * nothing.
    */
   private class RegulationsListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         if (_selectedCity != null) {
            if (_selectedCity.getCityId().equalsIgnoreCase("9999999972")) {
               Intent intent = new Intent(_landingActivity, RegulationsActivity.class);
               startActivity(intent);
            }
         }
      }
   }

   private class SelectTimeListener implements SelectTimeAdapter.SelectTime {

      @Override
      public void selectTimeSlot(SelectTimeForParkingModel modelForParking) {
         _btStartParking.setEnabled(true);
         _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
         // The "activate now" slot is sent as an empty start time. Every other slot is sent as its
         // "HH:00" text.
         if (!modelForParking.getTime().equalsIgnoreCase(_landingActivity.getString(R.string.home_activate_now))) {
            preBookingSaoPauloRequestModel.setStartTime(modelForParking.getTime());
         } else {
            preBookingSaoPauloRequestModel.setStartTime("");
         }
      }
   }

   /**
    * Geocoder.getFromLocation blocks on lookup, so it runs on its own thread. The result is only
    * written to _geocodeCity, which the confirmation dialog reads later.
    */
   private class geocodeCityThread extends Thread {
      @Override
      public void run() {
         try {
            Geocoder geocoder = new Geocoder(_landingActivity, Locale.getDefault());

            List<Address> addresses;
            try {
               addresses = geocoder.getFromLocation(_latitude, _longitude, 1);
            } catch (Exception ex) {
               return;
            }
            // An empty result makes get(0) throw. The outer catch swallows it, and _geocodeCity
            // keeps its previous value.
            Address address = addresses.get(0);

            String street = address.getThoroughfare();
            String bairro = address.getSubLocality();
            String cidade = address.getSubAdminArea();

            // A missing sub-admin area becomes "" so the confirmation never receives null.
            if (cidade == null) {
               cidade = "";
            }
            _geocodeCity = cidade;
         } catch (Throwable ex) {
            // ignorado
         }
      }
   }

   private class SetAreaListener implements AreaAdapter.SetAreaDelegate {

      @Override
      public void onClickItem(CityAreaModel item, int position) {
         areaSelected(item);
      }
   }

   private class SetTariffSPListener implements TariffSPAdapter.SetTariffSPDelegate {

      @Override
      public void onClickItem(DurationWithChargeModel item) {
         _tariffSelected = item;
         // The list is cleared even when the time option ends up hidden. This keeps slots from an
         // earlier tariff from reaching the confirmation step.
         selectTimeForParkingModels.clear();

         if (homeUIParameterModel.isShowTimeOption()) {
            Date currentDataAndTime = new Date();
            // Builds today's 10:00 from the current date. Before that moment Calendar.HOUR
            // (12-hour field) equals the hour of day, 0 to 9. At 08:30 the list is "activate now",
            // 09:00 and 10:00. At 05:00 the hour is clamped, so the list is 07:00 to 10:00 with no
            // "activate now" entry.
            Date CompareDataAndTime = Util.ToDateTime(String.format("%s 10:00:00", Util.FormatarDataBanco(currentDataAndTime)));
            int LowestTimeSlot = 7;

            if (currentDataAndTime.before(CompareDataAndTime)) {
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(currentDataAndTime);
               int currentTime = calendar.get(Calendar.HOUR);

               // Limita o horario Minimo para 7:00
               if (currentTime < LowestTimeSlot) {
                  // Clamping to 6 makes the loop start at 07:00, and it also keeps the "activate
                  // now" entry out, since that entry needs an hour of at least 7.
                  currentTime = LowestTimeSlot - 1;
               }

               if (currentTime >= LowestTimeSlot) {
                  selectTimeForParkingModel = new SelectTimeForParkingModel();
                  selectTimeForParkingModel.setTime(_landingActivity.getString(R.string.home_activate_now));
                  selectTimeForParkingModels.add(selectTimeForParkingModel);
               }

               for (int index = currentTime + 1; index <= 10; index++) {
                  selectTimeForParkingModel = new SelectTimeForParkingModel();
                  selectTimeForParkingModel.setTime(String.format("%02d:00", index));
                  selectTimeForParkingModels.add(selectTimeForParkingModel);
               }

               // A new adapter is built on each tariff pick, so any earlier slot choice is
               // dropped. In this branch the start button is not enabled here; only
               // SelectTimeListener enables it once a slot is chosen.
               _selectTimeAdapter = new SelectTimeAdapter(_landingActivity, selectTimeForParkingModels, new SelectTimeListener());
               _lstStartTimeSP.setAdapter(_selectTimeAdapter);
               _selectTimeAdapter.notifyDataSetChanged();
               _layStartTimeSP.setVisibility(View.VISIBLE);
            } else {
               // Se passou o horario de start parking por agora
               _layStartTimeSP.setVisibility(View.GONE);
               _btStartParking.setEnabled(true);
               _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
            }
         } else {
            // Se nao estiver com flag de disponibilizado para time option
            _layStartTimeSP.setVisibility(View.GONE);
            _btStartParking.setEnabled(true);
            _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);
         }

         preBookingSaoPauloRequestModel.setAreaId(item.getAreaID());
         preBookingSaoPauloRequestModel.setTariffId(item.getID());
         preBookingSaoPauloRequestModel.setTariff(item.getDuration());
         preBookingSaoPauloRequestModel.setCads(item.getCads());

         // The scroll is posted so it runs after the visibility changes above are laid out and can
         // reach the newly shown views.
         _scl.post(new Runnable() {
            @Override
            public void run() {
               _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
         });
      }
   }

   private class SetTariffListener implements TariffAdapter.SetTariffDelegate {

      @Override
      public void onClickItem(DurationWithChargeModel item, int position) {
         _tariffSelected = item;
         _btStartParking.setEnabled(true);
         _btStartParking.setBackgroundResource(R.drawable.enable_start_parking);

         // Rule types 1, 2, 4 and 5 fill bookParkingRequestModel. Type 6 fills the Fortaleza
         // model, including duration and cads. Any other type only updates _tariffSelected and the
         // button.
         switch (_selectedCity.getParkingRuleType()) {
            case 1:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 2:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 4:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 5:
               bookParkingRequestModel.setAreaId(item.getAreaID());
               bookParkingRequestModel.setTariffId(item.getID());
               break;
            case 6:
               preBookingFortalezaRequestModel.setAreaId(item.getAreaID());
               preBookingFortalezaRequestModel.setTariffId(item.getID());
               preBookingFortalezaRequestModel.setTariff(item.getDuration());
               preBookingFortalezaRequestModel.setCads(item.getCads());
               break;
         }

         _scl.post(new Runnable() {
            @Override
            public void run() {
               _scl.fullScroll(ScrollView.FOCUS_DOWN);
            }
         });
      }
   }

   @Override
   public void onProviderDisabled(String provider) {
   }

   @Override
   public void onProviderEnabled(String arg0) {
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }

   private class AddCadsListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         // getCreditCards() is called on every tap, before the target screen is chosen.
         getCreditCards();

         // The coordinates stay 0 until the one-shot location callback fires. That may happen
         // after the next activity has started, or never if location is not granted.
         _controller.Latitude = 0;
         _controller.Longitude = 0;

         // City 9999999948 uses AddRotativoBHActivity. Every other city uses AddCadsActivity.
         if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
            if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
               LocationFindOneTime.requestSingleUpdate(_landingActivity, new LocationFindOneTime.LocationCallback() {
                  @Override
                  public void onNewLocationAvailable(double latitude, double longitude) {
                     _controller.Latitude = latitude;
                     _controller.Longitude = longitude;
                  }
               });
            }

            Intent intent = new Intent(_landingActivity, AddRotativoBHActivity.class);
            startActivity(intent);
            _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
         }else{
            Intent intent = new Intent(_landingActivity, AddCadsActivity.class);
            startActivity(intent);
            _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
         }
      }
   }

   private class AddSaldoListener implements View.OnClickListener {

      /**
       * Performs a blocking network read and returns null on any IO failure. It must run off the
       * main thread.
       */
      public Bitmap getBitmapFromURL(final String src) {
         try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
         } catch (IOException e) {
            return null;
         }
      }

      @Override
      public void onClick(View v) {
         getCreditCards();
         // While the balance is unknown, this tap only calls getBalance() and opens nothing. The
         // user has to tap again once the balance is set.
         if (_controller.AccountBalance == null) {
            getBalance();
         } else {
            _controller.Latitude = 0;
            _controller.Longitude = 0;
            if (_selectedCity != null && _selectedCity.getCityId().equalsIgnoreCase("9999999948")) {
               if (AppPermission.getInstance().getLocationGranted(_landingActivity)) {
                  LocationFindOneTime.requestSingleUpdate(_landingActivity, new LocationFindOneTime.LocationCallback() {
                     @Override
                     public void onNewLocationAvailable(double latitude, double longitude) {
                        _controller.Latitude = latitude;
                        _controller.Longitude = longitude;
                     }
                  });
               }
               Intent intent = new Intent(_landingActivity, AddRotativoBHActivity.class);
               startActivity(intent);
               _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }else{
               Intent intent = new Intent(_landingActivity, AddSaldoActivity.class);
               startActivity(intent);
               _landingActivity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
         }
      }
   }

   private class AddVehicleListener implements VehicleAdapter.AddVehicleDelegate {

      @Override
      public void onClickItem() {

         Intent intent = new Intent(_landingActivity, AddVehicleActivity.class);

         // The result comes back to the landing activity's onActivityResult with request code 9.
         _landingActivity.startActivityForResult(intent, 9);

      }

      @Override
      public void onVehicleSelect(GetUserVehicleResponseModel user) {
         vehicleSelected(user);
      }
   }


   private class BookingDetailListener implements CurrentBookingAdapter.BookingDetailDelegate {

      @Override
      public void onClose(int position) {
         // Positions are bounds-checked because the list can change between binding and the click.
         if(_controller.ListOfActiveParkings !=null && position >= 0 && position < _controller.ListOfActiveParkings.size()) {
            _controller.ListOfActiveParkings.remove(position);
            updateActiveParkings();
         }
      }

      @Override
      public void onClickItem(int position) {
         if(_controller.ListOfActiveParkings !=null && position >= 0 && position < _controller.ListOfActiveParkings.size()) {
            Intent intent = new Intent(_landingActivity, CurrentActiveBookingActivity.class);
            intent.putExtra("active_booking_model", _controller.ListOfActiveParkings.get(position));
            // The result comes back to the landing activity's onActivityResult with request code
            // 11.
            _landingActivity.startActivityForResult(intent, 11);
         }
      }
   }

   private class StartParkingListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         // Se a cidade atual estiver vazio
         if (_selectedCity==null || _selectedCity.getCityId().length()==0){
            _landingActivity.MsgError(_landingActivity.getString(R.string.home_city_not_selected));
            return;
         }

         // The IMEI permission is checked for every rule type before the QR or tariff paths run.
         boolean sontemPermissaoGrantida = AppPermission.getInstance().getIMEIGranted(_landingActivity);
         if (!sontemPermissaoGrantida) {
            // The request code differs for rule type 10 so the permission result can be told apart
            // for the QR ticket flow.
            int iWhatReturn = 10;
            if (_selectedCity.getParkingRuleType() == 10) {
               iWhatReturn = 20;
            }
            RequestPermissionActivity.Show(
                  _landingActivity,
                  iWhatReturn,
                  AppPermission.PERMISSION_IMEI,
                  R.string.request_permission_imei_title,
                  R.drawable.permission_imei,
                  R.string.request_permission_imei_text,
                  true);
            return;
         }

         // Regra com leitura de QR code do ticket
         if(_selectedCity.getParkingRuleType() == 10) {
            boolean bGrantedPermission = AppPermission.getInstance().getCameraGranted(_landingActivity);
            if (!bGrantedPermission) {
               // Request code 21 marks the camera permission result for the QR ticket scan.
               RequestPermissionActivity.Show(_landingActivity, 21, AppPermission.PERMISSION_CAMERA, R.string.request_permission_camera_title, R.drawable.permission_camera, R.string.request_permission_camera_qrcode_text, false);
               return;
            }

            // The Handler is bound to the looper of the click thread. The scan starts one second
            // later, and the click returns at once.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  ScanParkingTicket();
               }
            }, 1000);



         }else {

            try {
               DurationWithChargeModel tariffSelected = _tariffAdapter.getSelected();

               // A missing tariff or a zero duration skips the reminder check and goes straight to
               // continueParking.
               if (tariffSelected != null && tariffSelected.getDuration() > 0) {
                  // A reminder counts only if it is set (> 0) and fits within the tariff duration.
                  // The dialog appears only when none fit. With reminders 90, 0, 0 and a 60-minute
                  // tariff, all three are false and the user is asked. With 15, 0, 0 no dialog
                  // appears. With all three at 0, every flag is true and parking continues
                  // directly.
                  boolean[] reminderOK = new boolean[3];
                  if (ApplicationController.getReminder1() > 0 || ApplicationController.getReminder2() > 0 || ApplicationController.getReminder3() > 0) {
                     reminderOK[0] = ApplicationController.getReminder1() > 0 && ApplicationController.getReminder1() <= tariffSelected.getDuration();
                     reminderOK[1] = ApplicationController.getReminder2() > 0 && ApplicationController.getReminder2() <= tariffSelected.getDuration();
                     reminderOK[2] = ApplicationController.getReminder3() > 0 && ApplicationController.getReminder3() <= tariffSelected.getDuration();
                  } else {
                     reminderOK[0] = true;
                     reminderOK[1] = true;
                     reminderOK[2] = true;
                  }

                  if (!reminderOK[0] && !reminderOK[1] && !reminderOK[2]) {
                     new AlertDialog.Builder(_landingActivity).setTitle(getString(R.string.confirmation_title)).setMessage(R.string.home_alarms_will_miss).setCancelable(false).setPositiveButton(getString(R.string.confirmation_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                           continueParking();
                        }
                     }).setNegativeButton(getString(R.string.confirmation_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                        }
                     }).show();
                     Util.VibrateShort(_landingActivity);
                     return;
                  }
               }
            } catch (Throwable error) {
               // vazio
            }

            continueParking();
         }
      }

      /**
       * This guard only blocks re-entry while StartParking runs on this thread. It is reset right
       * after, so later taps start parking again.
       */
      private void continueParking() {
         if (_executing) {
            return;
         }
         _executing = true;
         StartParking();
         _executing = false;
      }
   }
}
