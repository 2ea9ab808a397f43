/*
 * Shows active parking bookings as compact rows. Each row has a license plate, a vehicle name cut
 * to its first words, a date-time without year and one combined remaining-time text. The countdown
 * follows the same branches as CurrentBookingAdapter, but there is a single view type, no close
 * button and no search row. Tapping a row stores _selectedIndex, calls this file's own
 * BookingDetailDelegate.onClickItem and rebinds all rows, while rows with city ID "9999999922"
 * only store the index. Nothing here calls onClose, and the countdown is computed once per bind.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.R;
import com.mitato.Digipare.Util;
import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.RecyclerViewHolder;
import com.mitato.Digipare.model.ActiveParkingsModel;

import java.util.ArrayList;
import java.util.Date;

public class CurrentBookingSmallAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from the constructor; a null list gives zero rows in getItemCount.
     */
    private ArrayList<ActiveParkingsModel> _dsParking;
    private int _selectedIndex;
    private BookingDetailDelegate bookingDetailDelegate;
    private Activity activity;
    private LayoutInflater inflater;

    public CurrentBookingSmallAdapter(Activity _activity, ArrayList<ActiveParkingsModel> dsParking, BookingDetailDelegate _bookingDetailDelegate) {
        activity = _activity;
        inflater = LayoutInflater.from(_activity);
        _dsParking = dsParking;
        bookingDetailDelegate = _bookingDetailDelegate;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;
        // Every row uses booking_item_small, which matches the constant view type 0 and the
        // unchecked cast in onBindViewHolder.
        view = inflater.inflate(R.layout.booking_item_small, parent, false);
        return new ViewHolderBooking(activity, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolderBooking viewHolderBooking = (ViewHolderBooking) holder;
        viewHolderBooking.setDataToView();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return _dsParking == null ? 0 : _dsParking.size();
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    /**
     * Only stores the index; it neither rebinds rows nor calls the delegate.
     */
    public void setSelectedIndex(int selectedIndex) {
        this._selectedIndex = selectedIndex;
    }

    /**
     * Holder that finds its four text views and sets their typefaces once; setDataToView refills
     * them on each bind.
     */
    public class ViewHolderBooking extends RecyclerViewHolder {

        private TextView _txtLicensePlate, _txtVehicleName, _txtEndTime, _txtTimeRemaining;

        ViewHolderBooking(Activity activity, View itemView) {
            super(activity, itemView);

            _txtLicensePlate = itemView.findViewById(R.id.booking_item_small_txtLicensePlate);
            _txtLicensePlate.setTypeface(_fontAllerta);

            _txtVehicleName = itemView.findViewById(R.id.booking_item_small_txtName);
            _txtVehicleName.setTypeface(_fontSFCompactDisplayBold);

            _txtEndTime = itemView.findViewById(R.id.booking_item_small_txtTime);
            _txtEndTime.setTypeface(_fontSFCompactDisplayMedium);

            _txtTimeRemaining = itemView.findViewById(R.id.booking_item_small_txtRemaining);
            _txtTimeRemaining.setTypeface(_fontSFCompactDisplayBold);

            itemView.setOnClickListener(new ItemSelected());
        }

        private class ItemSelected implements View.OnClickListener {
            @Override
            public void onClick(View v) {

                // Ignores taps when the holder has no current row, so the list is never indexed
                // with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // The index is stored before the city-ID test, so a tap on a "9999999922" row
                // changes _selectedIndex without calling the delegate.
                _selectedIndex = getAdapterPosition();
                ActiveParkingsModel activeParkingsModel = _dsParking.get(_selectedIndex);
                if (activeParkingsModel.getCityID().equalsIgnoreCase("9999999922"))
                    return;

                bookingDetailDelegate.onClickItem(_selectedIndex);
                notifyDataSetChanged();
            }
        }

        /**
         * Builds one HH:MM:SS string, padding each part to at least two digits. For example, 3725
         * seconds gives 1, 2 and 5, shown as "01:02:05"; 360000 seconds shows 100 as the hour
         * part.
         */
        private void updateCountdown(long secondsOfDiff){

            int hours = (int) (secondsOfDiff / 3600);
            int minutes = (int) ((secondsOfDiff - (hours * 3600)) / 60);
            int seconds = (int) (secondsOfDiff - (hours * 3600) - (minutes * 60));

            _txtTimeRemaining.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
        }

        /**
         * Returns the count of space characters: after trimming, "Fiat Uno" gives 1 and a single
         * word gives 0, which leaves the name unchanged.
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
         * Fills the compact row from the list entry at getAdapterPosition; if the position is -1
         * the get throws, and the catch shows 00:00:00.
         */
        private void setDataToView() {
            String startWorkingTime = "", endWorkingTime = "";
            long secondsOfDiff = 0;

            // Any exception ends binding; it is logged and the countdown is reset to zero.
            try {
                final ActiveParkingsModel booking = _dsParking.get(getAdapterPosition());

                String licensePlate = booking.getVehicleLicensePlate();
                _txtLicensePlate.setText(ApplicationController.formatLicensePlate(licensePlate));

                String vehicleName = booking.getVehicleName();
                if (vehicleName == null)
                    vehicleName = "";

                vehicleName = vehicleName.trim();

                int countWords = countWords(vehicleName);
                // A name with at least one space keeps only its first two words from the \s+
                // split; the loop stops after the second word.
                if (countWords > 0) {

                    String[] words = vehicleName.split("\\s+");
                    int wordCount = 0;

                    StringBuilder builder = new StringBuilder();

                    for (String word : words) {

                        builder.append(word);
                        wordCount++;
                        if (wordCount >= 2)
                            break;
                    }

                    vehicleName = builder.toString();
                }

                _txtVehicleName.setText(vehicleName);

                String bookingDateTime;
                // A positive duration or city ID "9999999922" shows the end time; any other
                // booking shows its start time.
                if (booking.getBookingDuration() > 0 || booking.getCityID().equalsIgnoreCase("9999999922"))
                    bookingDateTime = booking.getBookingEndTime();
                else
                    bookingDateTime = booking.getBookingStartTime();

                try {
                    // The time is formatted without the year; if that throws, the raw string is
                    // shown so the rest of the row still binds.
                    _txtEndTime.setText(Util.FormatarDataHoraHHMMSemAno(Util.ToDateTime(bookingDateTime)));
                }
                catch (Throwable e)
                {
                    _txtEndTime.setText(bookingDateTime);
                }


                startWorkingTime = booking.getBookingStartTime();
                endWorkingTime = booking.getBookingEndTime();

                String areaStartTime = booking.getAreaStartTime();
                // Null area times become empty strings so the comparisons below never run on null.
                if (areaStartTime == null)
                    areaStartTime = "";

                String areaEndTime = booking.getAreaEndTime();
                if (areaEndTime == null)
                    areaEndTime = "";

                Date atualData = new Date();
                // The branches compare this string with booking and area times using
                // String.compareTo, which orders them correctly only if all of them share one
                // sortable format.
                String currentDateTime = Util.FormatarDataHoraBanco(atualData);

                // Untimed bookings skip to the final else and show 00:00:00.
                if (booking.getBookingDuration()>0 || booking.getCityID().equalsIgnoreCase("9999999922"))
                {
                    // Only a booking whose end is still after now gets a non-zero count.
                    if(currentDateTime.compareTo(endWorkingTime)<0)
                    {
                        // Rule number 6 counts directly from now to the booking end; the return
                        // only skips the area-hour branches.
                        if (booking.getRuleNumber() == 6) {

                            secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(currentDateTime), Util.ToDateTime(endWorkingTime));
                            updateCountdown(secondsOfDiff);
                            return;
                        }

                        // When start and end share their first ten characters and there is no area
                        // start time, the count runs from the later of now and the booking start
                        // to the end.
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
                            // end) plus (now → area end); spans of 3600 and 1800 seconds display
                            // "01:30:00".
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
                                // Now is at or after the area's end and not before its start, so
                                // the count runs from now to the booking end.
                                bookingStartDateTime = currentDateTime;
                                bookingEndDateTime = endWorkingTime;

                                secondsOfDiff = Util.SecondsBetween(Util.ToDateTime(bookingStartDateTime), Util.ToDateTime(bookingEndDateTime));
                            }
                            else
                            {
                                // Otherwise the count covers the whole span from area start to
                                // booking end.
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
                    updateCountdown(0);
            }
            catch(Throwable e)
            {
                Log.e("CurrentBookingSmallAdapter", "Booking bind failed", e);
                updateCountdown(0);
            }
        }
    }

    /**
     * This interface is separate from CurrentBookingAdapter.BookingDetailDelegate; only
     * onClickItem is called from this file.
     */
    public interface BookingDetailDelegate {
        void onClickItem(int position);

        void onClose(int position);
    }
}
