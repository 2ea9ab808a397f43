/*
 * Binds a list of active parking bookings into a RecyclerView. Each row is a booking card, unless
 * its rule number is 999, in which case it is a search row that opens
 * SearchCurrentBookingActivity. ViewHolderBooking.setDataToView fills each card with city, area,
 * time, vehicle and a remaining-time countdown, reading the shared _dsParking list at the holder's
 * adapter position. Tapping a card stores _selectedIndex, calls the BookingDetailDelegate and
 * rebinds all rows, while the close button reports its position to the same delegate. The
 * countdown is computed once per bind from the current time, and nothing in this adapter refreshes
 * it on a timer.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.SearchCurrentBookingActivity;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.utils.AppConstants;

import java.util.ArrayList;
import java.util.Date;

public class CurrentBookingAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and used by onCreateViewHolder to pick a layout
     * and holder class.
     */
    private static final int ITEM_TYPE_BOOKING = 0;
    private static final int ITEM_TYPE_SEARCH = 1;

    /**
     * The constructor stores the caller's list by reference, so changes the owning screen makes to
     * it appear on the next bind; a null list is treated as empty by getItemCount.
     */
    private ArrayList<ActiveParkingsModel> _dsParking;
    private BookingDetailDelegate bookingDetailDelegate;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Position of the last tapped card, written by ItemSelected or setSelectedIndex; it is 0 until
     * either runs.
     */
    private int _selectedIndex;

    public CurrentBookingAdapter(Activity _activity, ArrayList<ActiveParkingsModel> dsParking, BookingDetailDelegate _bookingDetailDelegate) {
        activity = _activity;
        inflater = LayoutInflater.from(_activity);
        _dsParking = dsParking;
        bookingDetailDelegate = _bookingDetailDelegate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Any viewType other than ITEM_TYPE_BOOKING gets the search layout and a ViewHolderSearch.
        if (viewType == ITEM_TYPE_BOOKING) {
            view = inflater.inflate(R.layout.item_current_booking, parent, false);
            return new ViewHolderBooking(activity, view);
        } else {
            view = inflater.inflate(R.layout.item_search_current_booking, parent, false);
            return new ViewHolderSearch(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own view type; the booking holder looks up its row in
        // _dsParking itself instead of using the position argument.
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_BOOKING:
                ViewHolderBooking viewHolderBooking = (ViewHolderBooking) holder;
                viewHolderBooking.setDataToView();
                break;

            case 2:
                ViewHolderSearch viewHolderSearch = (ViewHolderSearch) holder;
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rule number 999 marks the search row and every other value gives a booking card; a row
        // with rule number 6, for example, returns ITEM_TYPE_BOOKING.
        if (_dsParking.get(position).getRuleNumber() != 999)
            return ITEM_TYPE_BOOKING;
        return ITEM_TYPE_SEARCH;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView asks for no views or view types from it.
        return _dsParking == null ? 0 : _dsParking.size();
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Only stores the index; it does not rebind any row or call the delegate.
     */
    public void setSelectedIndex(int selectedIndex) {
        this._selectedIndex = selectedIndex;
    }

    /**
     * Card holder that finds its views and sets their typefaces once when created; setDataToView
     * then refills the same views each time the holder is recycled for another row.
     */
    public class ViewHolderBooking extends RecyclerViewHolder {

        private RelativeLayout _layItem;
        private TextView _txtCity, _txtArea, _txtEndTime, _txtLicensePlate, _txtVehicleName, _txtTimeRemainingHr, _txtTimeRemainingMin, _txtTimeRemainingSec, _txtHrRemainingColon, _txtMinRemainingColon, _txtTimeRemainedLable;
        private ImageView _imgVehicleType, _imgArea;
        private RelativeLayout _layVehicleData, _rtTimeRemaining;
        private ImageView _imgPatioShoppingLogo;
        private ImageButton _btClose;

        ViewHolderBooking(Activity activity, View itemView) {
            super(activity, itemView);
            _layItem = itemView.findViewById(R.id.rt_current_booking_item);

            _txtCity = itemView.findViewById(R.id.txt_booking_history_location);
            _txtCity.setTypeface(_fontSFCompactDisplayMedium);

            _txtArea = itemView.findViewById(R.id.txt_booking_history_area);
            _txtArea.setTypeface(_fontSFCompactDisplayMedium);

            _txtEndTime = itemView.findViewById(R.id.txt_booking_history_time_date);
            _txtEndTime.setTypeface(_fontSFCompactDisplayMedium);

            _imgPatioShoppingLogo = itemView.findViewById(R.id.booking_patio_shopping_logo);

            _layVehicleData = itemView.findViewById(R.id.booking_vehicle_data);

            _txtLicensePlate = itemView.findViewById(R.id.current_booking_detail_txtLicensePlate);
            _txtLicensePlate.setTypeface(_fontAllerta);

            _txtVehicleName = itemView.findViewById(R.id.current_booking_detail_txtName);
            _txtVehicleName.setTypeface(_fontSFCompactDisplayBold);

            _imgVehicleType = itemView.findViewById(R.id.img_booked_vehicle);

            _imgArea = itemView.findViewById(R.id.img_booking_history_area);

            _txtTimeRemainingHr = itemView.findViewById(R.id.txt_booking_history_hr);
            _txtTimeRemainingHr.setTypeface(_fontSFCompactDisplayBold);

            _txtTimeRemainingMin = itemView.findViewById(R.id.txt_booking_history_min);
            _txtTimeRemainingMin.setTypeface(_fontSFCompactDisplayBold);

            _txtTimeRemainingSec = itemView.findViewById(R.id.txt_booking_history_sec);
            _txtTimeRemainingSec.setTypeface(_fontSFCompactDisplayBold);

            _rtTimeRemaining = itemView.findViewById(R.id.rlt_booking_history_time_remaining);
            _txtHrRemainingColon = itemView.findViewById(R.id.txt_booking_history_hr_colon);
            _txtHrRemainingColon.setTypeface(_fontSFCompactDisplayBold);

            _txtMinRemainingColon = itemView.findViewById(R.id.txt_booking_history_min_colon);
            _txtMinRemainingColon.setTypeface(_fontSFCompactDisplayBold);

            _txtTimeRemainedLable = itemView.findViewById(R.id.txt_booking_time_remaining);
            _txtTimeRemainedLable.setTypeface(_fontSFCompactDisplayBold);

            // The bounds check drops taps that arrive while the row is pending removal or the list
            // has shrunk, when getAdapterPosition can be -1 or past the end.
            _btClose = (ImageButton) itemView.findViewById(R.id.current_booking_detail_btClose);
            _btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < _dsParking.size())
                        bookingDetailDelegate.onClose(getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new ItemSelected());
        }

        private class ItemSelected implements View.OnClickListener {
            @Override
            public void onClick(View v) {

                // A position of -1 (RecyclerView.NO_POSITION) means the holder has no current row;
                // returning here avoids indexing the list with it.
                if (getAdapterPosition() < 0)
                    return;

                // The index is stored before the city-ID test, so a tap on a row whose city ID is
                // "9999999922" still changes _selectedIndex but calls no delegate and triggers no
                // rebind.
                _selectedIndex = getAdapterPosition();
                ActiveParkingsModel activeParkingsModel = _dsParking.get(_selectedIndex);
                if (activeParkingsModel.getCityID().equalsIgnoreCase("9999999922"))
                    return;

                _layItem.setBackgroundResource(R.drawable.select_current_booking_border);
                bookingDetailDelegate.onClickItem(_selectedIndex);
                // Rebinding every row after the delegate runs shows any list changes the delegate
                // made.
                notifyDataSetChanged();
            }
        }

        /**
         * Splits a second count into hours, minutes and seconds, each padded to at least two
         * digits, with hours not wrapped at 24. For example, 3725 gives hours 1, minutes
         * (3725−3600)/60 = 2 and seconds 3725−3600−120 = 5, shown as 01, 02, 05; 90000 shows 25
         * hours.
         */
        private void updateCountdown(long secondsOfDiff){

            int hours = (int) (secondsOfDiff / 3600);
            int minutes = (int) ((secondsOfDiff - (hours * 3600)) / 60);
            int seconds = (int) (secondsOfDiff - (hours * 3600) - (minutes * 60));

            _txtTimeRemainingHr.setText(String.format("%02d", hours));
            _txtTimeRemainingMin.setText(String.format("%02d", minutes));
            _txtTimeRemainingSec.setText(String.format("%02d", seconds));
        }

        /**
         * Returns the number of space characters, which setDataToView uses to decide whether to
         * wrap the vehicle name and how many words go on each line. After trimming, "Fiat Uno"
         * gives 1 and a single word gives 0.
         */
        private int countWords(String s){

            int wordCount = 0;

            char[] chars = s.toCharArray();

            for(char c : chars){
                if(c == ' ')
                    wordCount++;
            }

            return wordCount;
        }
        /**
         * Fills the card for the item at the current adapter position. Any exception ends binding;
         * it is logged and the countdown is reset to zero.
         */
        private void setDataToView() {
            String startWorkingTime = "", endWorkingTime = "";
            // Stays 0 unless a countdown branch assigns it, so a booking whose end has passed
            // shows 00 in all three fields.
            long secondsOfDiff = 0;

            try {
                // The row is found by getAdapterPosition, not by the bind position; if that is -1
                // the get throws and the outer catch zeroes the countdown.
                final ActiveParkingsModel booking = _dsParking.get(getAdapterPosition());

                _txtCity.setText(booking.getCityName());

                // A null or empty area name hides the area text and icon with INVISIBLE, which
                // keeps their space in the layout. Both branches set visibility explicitly because
                // a recycled holder keeps whatever the previous row set.
                if (booking.getAreaName() == null || booking.getAreaName().equalsIgnoreCase(""))
                {
                    _txtArea.setVisibility(View.INVISIBLE);
                    _imgArea.setVisibility(View.INVISIBLE);
                }
                else
                {
                    _txtArea.setVisibility(View.VISIBLE);
                    // Rule number 5 with a motorcycle vehicle type shows a fixed label in place of
                    // the area name.
                    if (booking.getRuleNumber() == 5 && booking.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                        _txtArea.setText("MOTO FRETE C/D");
                    } else {
                        _txtArea.setText(booking.getAreaName());
                    }
                    _imgArea.setVisibility(View.VISIBLE);
                }

                String bookingDateTime;
                // Bookings with a positive duration, or with city ID "9999999922", show their end
                // time; all others show their start time.
                if (booking.getBookingDuration() > 0 || booking.getCityID().equalsIgnoreCase("9999999922"))
                    bookingDateTime = booking.getBookingEndTime();
                else
                    bookingDateTime = booking.getBookingStartTime();

                // If parsing or formatting the time throws, the raw string is shown instead, so
                // one bad time value does not abort the whole bind.
                try {
                    _txtEndTime.setText(Util.FormatarDataHoraHHMM(Util.ToDateTime(bookingDateTime)));
                }
                catch (Throwable e)
                {
                    _txtEndTime.setText(bookingDateTime);
                }
                // For this city ID the vehicle block is removed with GONE (freeing its space) and
                // the logo is shown. The else branch reverses both settings so a recycled holder
                // is reset.
                if (booking.getCityID().equalsIgnoreCase("9999999922")) {

                    _layVehicleData.setVisibility(View.GONE);
                    _imgPatioShoppingLogo.setVisibility(View.VISIBLE);
                }
                else {

                    _imgPatioShoppingLogo.setVisibility(View.GONE);
                    _layVehicleData.setVisibility(View.VISIBLE);

                    String licensePlate = booking.getVehicleLicensePlate();
                    _txtLicensePlate.setText(ApplicationController.formatLicensePlate(licensePlate));

                    String vehicleName = booking.getVehicleName();
                    if (vehicleName == null)
                        vehicleName = "";

                    // Trimming first means leading or trailing spaces are not counted by
                    // countWords.
                    vehicleName = vehicleName.trim();

                    int countWords = countWords(vehicleName);
                    if (countWords > 0) {

                        String[] words = vehicleName.split("\\s+");
                        // Words per line is half the space count rounded up. "Fiat Uno" has 1
                        // space, giving 0 + 1 = 1 and the result "Fiat\nUno". "Volkswagen Gol
                        // Special Edition" has 3 spaces, giving 1 + 1 = 2 and the result
                        // "Volkswagen Gol\nSpecial Edition".
                        int linesBreaks = countWords / 2 + countWords % 2;
                        int wordCount = 0;

                        StringBuilder builder = new StringBuilder();

                        // A newline starts a new line once the current line already holds
                        // linesBreaks words; otherwise every word after the first on a line is
                        // preceded by one space.
                        for (String word : words) {
                            if (wordCount >= linesBreaks) {
                                builder.append("\n");
                                wordCount = 0;
                            } else if (wordCount > 0) {
                                builder.append(" ");
                            }

                            builder.append(word);
                            wordCount++;
                        }

                        vehicleName = builder.toString();
                    }

                    _txtVehicleName.setText(vehicleName);

                    // A vehicle type with no case shows no image.
                    switch (booking.getVehicleType()) {

                        case AppConstants.VEHICLE_TYPE_CAR:

                            _imgVehicleType.setImageResource(R.drawable.car);
                            break;
                        case AppConstants.VEHICLE_TYPE_MOTORCYCLE:

                            _imgVehicleType.setImageResource(R.drawable.motorcycle);
                            break;
                        case AppConstants.VEHICLE_TYPE_BUS:

                            _imgVehicleType.setImageResource(R.drawable.bus);
                            break;
                        case AppConstants.VEHICLE_TYPE_TRUCK:

                            _imgVehicleType.setImageResource(R.drawable.truck);
                            break;
                        case AppConstants.VEHICLE_TYPE_LOADUNLOAD:

                            _imgVehicleType.setImageResource(R.drawable.truck);
                            break;
                        case AppConstants.VEHICLE_TYPE_MOTOFREIGHT:

                            _imgVehicleType.setImageResource(R.drawable.motorcycle);
                            break;
                        // Clearing the drawable stops a recycled holder from keeping the previous
                        // row's vehicle image.
                        default:

                            _imgVehicleType.setImageDrawable(null);
                            break;
                    }
                }

                _layItem.setBackgroundResource(R.drawable.select_current_booking_border);

                startWorkingTime = booking.getBookingStartTime();
                endWorkingTime = booking.getBookingEndTime();

                String areaStartTime = booking.getAreaStartTime();
                // Null area times become empty strings so the compareTo and equals calls below
                // never receive or run on null.
                if (areaStartTime == null)
                    areaStartTime = "";

                String areaEndTime = booking.getAreaEndTime();
                if (areaEndTime == null)
                    areaEndTime = "";

                Date atualData = new Date();
                // The branches below compare this string with the booking and area times using
                // String.compareTo. They order times correctly only if FormatarDataHoraBanco and
                // the booking fields share one format that sorts in time order.
                String currentDateTime = Util.FormatarDataHoraBanco(atualData);

                // Timed bookings show the countdown and hide the close button; untimed bookings do
                // the reverse.
                if (booking.getBookingDuration()>0 || booking.getCityID().equalsIgnoreCase("9999999922"))
                {
                    _rtTimeRemaining.setVisibility(View.VISIBLE);
                    _btClose.setVisibility(View.GONE);

                    // Only a booking whose end is still after "now" gets a non-zero countdown;
                    // otherwise the else below displays zero.
                    if(currentDateTime.compareTo(endWorkingTime)<0)
                    {
                        // Rule number 6 counts straight from now to the booking end and ignores
                        // area hours; the return only skips the remaining branches.
                        if (booking.getRuleNumber() == 6) {

                            String bookingStartDateTime = currentDateTime;
                            String bookingEndDateTime = endWorkingTime;

                            secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            updateCountdown(secondsOfDiff);
                            return;
                        }

                        // When start and end share their first ten characters and there is no area
                        // start time, the count runs from the later of now and the booking start
                        // to the end. A booking that has not begun yet therefore shows its full
                        // length.
                        if ((startWorkingTime.substring(0, 10).compareTo(endWorkingTime.substring(0, 10)) == 0) && (areaStartTime.equals("")))
                        {
                            String bookingStartDateTime;
                            String bookingEndDateTime;

                            if (currentDateTime.compareTo(startWorkingTime) < 0) {

                                bookingStartDateTime = startWorkingTime;
                                bookingEndDateTime = endWorkingTime;
                            } else {

                                bookingStartDateTime = currentDateTime;
                                bookingEndDateTime = endWorkingTime;
                            }

                            secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            updateCountdown(secondsOfDiff);
                        }
                        else
                        {
                            // Booking spans the area's working hours: remaining time depends on where "now" falls
                            String bookingStartDateTime;
                            String bookingEndDateTime;

                            // If now is before the area's end, the remaining time is (area start →
                            // booking end) plus (now → area end). For example, if SecondsBetween
                            // returns 3600 and 1800 for those spans, the card shows 01 30 00.
                            if (currentDateTime.compareTo(areaEndTime) < 0)
                            {
                                bookingStartDateTime = areaStartTime;
                                bookingEndDateTime = endWorkingTime;

                                secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));

                                bookingStartDateTime = currentDateTime;
                                bookingEndDateTime = areaEndTime;

                                secondsOfDiff += Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            }
                            else if (currentDateTime.compareTo(areaStartTime) >= 0)
                            {
                                // Now is at or after the area's end but not before its start, so
                                // the count runs from now to the booking end.
                                bookingStartDateTime = currentDateTime;
                                bookingEndDateTime = endWorkingTime;

                                secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            }
                            else
                            {
                                // Otherwise the full span from area start to booking end is
                                // counted.
                                bookingStartDateTime = areaStartTime;
                                bookingEndDateTime = endWorkingTime;

                                secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            }

                            updateCountdown(secondsOfDiff);
                        }
                    }
                    else
                        updateCountdown(secondsOfDiff);
                }
                else
                {
                    // Untimed bookings show no countdown, and their close button calls onClose
                    // with the row position instead.
                    _rtTimeRemaining.setVisibility(View.GONE);
                    _btClose.setVisibility(View.VISIBLE);
                }
            }
            catch(Throwable e)
            {
                Log.e("CurrentBookingAdapter", "Booking bind failed", e);
                updateCountdown(0);
            }

        }
    }

    /**
     * Callbacks to the hosting screen. onClickItem comes from a card tap, except on city ID
     * "9999999922" rows, and onClose comes from the close button; both receive the adapter
     * position.
     */
    public interface BookingDetailDelegate {
        void onClickItem(int position);

        void onClose(int position);
    }

    /**
     * Holder for the rule-number-999 row. It binds no data, and a tap anywhere on it starts
     * SearchCurrentBookingActivity from the adapter's activity.
     */
    public class ViewHolderSearch extends RecyclerView.ViewHolder {

        private LinearLayout ltSearchCurrentBooking;

        ViewHolderSearch(View itemView) {
            super(itemView);

            ltSearchCurrentBooking = itemView.findViewById(R.id.llt_search_booking);

            itemView.setOnClickListener(new SelectVehicleListener());
        }

        private class SelectVehicleListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {

                Intent i =new Intent(activity, SearchCurrentBookingActivity.class);
                activity.startActivity(i);
            }
        }
    }
}
