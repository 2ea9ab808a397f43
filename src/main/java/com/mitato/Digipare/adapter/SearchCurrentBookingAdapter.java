/*
 * Binds a list of active parking bookings into RecyclerView rows, each showing city, optional
 * area, a spaced licence plate, a vehicle image, the start time and a live time panel.
 * onBindViewHolder hands off to the holder's setData, which parses the booking, area and current
 * times and then either starts one of three CountDownTimer subclasses or shows a fixed value. The
 * running timer is kept on the holder so that rebinding and recycling can cancel it. Every tick
 * reads the model at the holder's current adapter position. When a timer finishes, it asks the
 * GetCurrentParking delegate to reload unless the activity is finishing, and tapping a row opens
 * the booking details screen.
 */
package com.mitato.Digipare.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mitato.Digipare.CurrentActiveBookingActivity;
import com.mitato.Digipare.R;
import com.mitato.Digipare.model.ActiveParkingsModel;
import com.mitato.Digipare.utils.AppConstants;
import com.mitato.Digipare.utils.Logger;
import com.mitato.Digipare.utils.UiUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * SearchCurrentBookingAdapter adapter to display search current booing screen.
 */
public class SearchCurrentBookingAdapter extends RecyclerView.Adapter<SearchCurrentBookingAdapter.SearchCurrentBookingViewHolder> {
    // CurrentParking activity instance and Active parkings list.
    private Activity activity;
    /**
     * Backing list for the rows; null counts as zero items. Running timers index into it by
     * adapter position on every tick, so replacing it through setCityList changes what live rows
     * read.
     */
    private ArrayList<ActiveParkingsModel> activeParkingsModels;
    //Conversion of vehicle number into string.
    StringBuilder vehicleLicencePlateWithSpace;
    //Interface for getting current booking details.
    private GetCurrentParking getCurrentParkingDelegate;
    /**
     * Loaded once in the constructor and applied to every plate text view in setData.
     */
    protected Typeface fontAllerta;

    /**
     * Callback invoked from each timer's onFinish, once its countdown reaches zero and the
     * activity is not finishing, so the caller can fetch the parkings again.
     */
    public interface GetCurrentParking {
        void getParkings();
    }

    /**
     * Constructor of SearchCurrentBookingAdapter class.
     *
     * @param activity              activity instance.
     * @param activeParkingsModels  Active parkings list.
     * @param getCurrentParkingList getting current booking details.
     */
    public SearchCurrentBookingAdapter(Activity activity, ArrayList<ActiveParkingsModel> activeParkingsModels,
                                       GetCurrentParking getCurrentParkingList) {
        this.activity = activity;
        this.activeParkingsModels = activeParkingsModels;
        this.getCurrentParkingDelegate = getCurrentParkingList;
        // Created once here instead of on every bind; the asset file name is resolved by UiUtils.
        fontAllerta = createTypeFace("Allerta-Regular.ttf");
        // Together with getItemId returning the position, each row's stable id is simply its
        // index.
        setHasStableIds(true);
    }

    /**
     * create font typeface
     *
     * @param fontPath font asset path.
     * @return created typeface.
     */
    public Typeface createTypeFace(String fontPath) {
        // Delegates to the UiUtils singleton, using the activity as the context for loading the
        // asset.
        Typeface typeFace = UiUtils.getInstance().createTypeFace(activity, fontPath);
        return typeFace;
    }

    /**
     * add a item on create view of layout.
     *
     * @param viewGroup view.
     * @param i         position.
     * @return SearchCurrentBookingViewHolder.
     */
    @Override
    public SearchCurrentBookingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent and attachToRoot false; the holder constructor finds all
        // child views once.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_current_booking_row, null, false);
        return new SearchCurrentBookingViewHolder(itemView);
    }

    /**
     * Binding a data of the layout.
     *
     * @param holder   SearchCurrentBookingViewHolder.
     * @param position item Position.
     */
    @Override
    public void onBindViewHolder(SearchCurrentBookingViewHolder holder, int position) {
        // All binding lives in the holder, which reads getAdapterPosition itself rather than using
        // the position passed here.
        holder.setData();
    }

    /**
     * Stops the countdown of a row that is recycled.
     *
     * @param holder SearchCurrentBookingViewHolder.
     */
    @Override
    public void onViewRecycled(SearchCurrentBookingViewHolder holder) {
        super.onViewRecycled(holder);
        // A holder may be reused for another bind; cancelling stops its timer from writing into
        // the row afterwards. The field is null if no timer was ever started for this holder.
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
    }

    /**
     * Getting item size of the list.
     *
     * @return number of items.
     */
    @Override
    public int getItemCount() {
        // A null list yields an empty RecyclerView instead of a NullPointerException.
        return activeParkingsModels == null ? 0 : activeParkingsModels.size();
    }

    /**
     * Setting of the active parkings list.
     *
     * @param activeParkingsModelArrayList Active parkings models containing list.
     */
    public void setCityList(ArrayList<ActiveParkingsModel> activeParkingsModelArrayList) {
        // Only swaps the reference; rows redraw only after a notify call on the adapter.
        this.activeParkingsModels = activeParkingsModelArrayList;
    }

    /**
     * Adding a sapce in vehicle number.
     *
     * @param vehicleLicencePlate vehicle licence plate.
     * @return string builder object.
     */
    public static StringBuilder addSpaceInVehiclePlate(String vehicleLicencePlate) {
        // Appends a space after the third character, so "ABC1234" becomes "ABC 1234" and "ABC"
        // becomes "ABC " with a trailing space. Plates of two characters or fewer get no space,
        // and a null plate throws on length().
        StringBuilder vehicleNumberWithspace = new StringBuilder();
        for (int i = 0; i < vehicleLicencePlate.length(); i++) {
            vehicleNumberWithspace.append(vehicleLicencePlate.charAt(i));
            if (i == 2) {
                vehicleNumberWithspace.append(" ");
            }
        }
        // The spaced plate is also written to the verbose log.
        Logger.verbose("Vehicle Plate" + vehicleNumberWithspace);
        return vehicleNumberWithspace;
    }

    /**
     * Uses the position as item id.
     *
     * @param position Position of the selection.
     * @return long value.
     */
    @Override
    public long getItemId(int position) {
        // Ids equal positions, which matches the stable-ids flag set in the constructor.
        return position;
    }

    /**
     * Getting view type.
     *
     * @param position Position of the selection.
     * @return int.
     */
    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position it was created for.
        return position;
    }

    /**
     * The SearchCurrentBookingViewHolder class contains layout and data binding to the layout.
     */
    public class SearchCurrentBookingViewHolder extends RecyclerView.ViewHolder {
        private CardView cvCurrentBookingDetails;
        private RelativeLayout rtActivebooking;
        private RelativeLayout rtTimeRemaining;
        private TextView txtBookingHistoryLocation;
        private TextView txtBookingHistoryArea;
        private TextView txtBookingHistoryTimeDate;
        private TextView txtBookingHistoryVehicleNumber;
        private TextView txtBookingHistoryVehicleName;
        private TextView txtSearchCurrentBookingRemainingHr;
        private TextView txtSearchCurrentBookingRemainingMin;
        private TextView txtSearchCurrentBookingRemainingSec;
        private ImageView imgBookingHistoryVehicleImage;
        /**
         * Timer currently driving this row's time panel. setData and onViewRecycled cancel it
         * before a rebind or reuse.
         */
        private CountDownTimer countDownTimer;

        /**
         * Constructor of the SearchCurrentBookingViewHolder.
         * @param itemView item View.
         */
        public SearchCurrentBookingViewHolder(View itemView) {
            super(itemView);
            cvCurrentBookingDetails = itemView.findViewById(R.id.cv_current_booking_details);
            txtBookingHistoryLocation = itemView.findViewById(R.id.txt_booking_history_location);
            txtBookingHistoryArea = itemView.findViewById(R.id.txt_booking_history_area);
            txtBookingHistoryTimeDate = itemView.findViewById(R.id.txt_booking_history_time_date);
            txtBookingHistoryVehicleNumber = itemView.findViewById(R.id.txt_vehicle_number);
            txtBookingHistoryVehicleName = itemView.findViewById(R.id.current_booking_detail_txtName);
            imgBookingHistoryVehicleImage = itemView.findViewById(R.id.img_booked_vehicle);
            rtActivebooking = itemView.findViewById(R.id.rlt_booking_history_area);
            txtSearchCurrentBookingRemainingHr = itemView.findViewById(R.id.txt_booking_history_time_remaining_hr);
            txtSearchCurrentBookingRemainingMin = itemView.findViewById(R.id.txt_booking_history_time_remaining_min);
            txtSearchCurrentBookingRemainingSec = itemView.findViewById(R.id.txt_booking_history_time_remaining_sec);
            rtTimeRemaining = itemView.findViewById(R.id.rlt_booking_history_time_remaining);

            // One listener per holder; it resolves the row's position at click time, not at
            // construction.
            cvCurrentBookingDetails.setOnClickListener(new BookingDetailsClickListener());
        }

        /**
         * Setting data and binding to the XML file.
         */
        private void setData() {
            // Stops the timer from an earlier bind of this holder before a new one may be started
            // below.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Get SearchCurrentBookingAdapter data from details.
            ActiveParkingsModel activeParkingDetails = activeParkingsModels.get(getAdapterPosition());

            // Data and value settings.
            txtBookingHistoryLocation.setText(activeParkingDetails.getCityName());
            // A missing or empty area name hides the whole area row rather than showing blank
            // text.
            if (activeParkingDetails.getAreaName() == null || activeParkingDetails.getAreaName().equalsIgnoreCase("")) {
                rtActivebooking.setVisibility(View.GONE);
            } else {
                rtActivebooking.setVisibility(View.VISIBLE);
                txtBookingHistoryArea.setText(activeParkingDetails.getAreaName());
            }

            // This overwrites an adapter-wide field at each bind, so it only ever holds the last
            // bound plate.
            vehicleLicencePlateWithSpace = addSpaceInVehiclePlate(activeParkingDetails.getVehicleLicensePlate());
            txtBookingHistoryVehicleNumber.setText(vehicleLicencePlateWithSpace);
            txtBookingHistoryVehicleNumber.setTypeface(fontAllerta);
            txtBookingHistoryVehicleName.setText(activeParkingDetails.getVehicleName());

            // Get vehicle type
            if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_CAR) {
                // Vehicle type mapping: 0 is car, 1 and 5 are motorcycle, 3 and 6 are truck, and 4
                // is bus. Any other value, such as 2, shows no image.
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.car);
            } else if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTORCYCLE) {
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.motorcycle);
            } else if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_TRUCK) {
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.truck);
            } else if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_BUS) {
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.bus);
            } else if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_MOTOFREIGHT) {
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.motorcycle);
            } else if (activeParkingDetails.getVehicleType() == AppConstants.VEHICLE_TYPE_LOADUNLOAD) {
                imgBookingHistoryVehicleImage.setImageResource(R.drawable.truck);
            } else {
                // Clears the image for unmatched types so a reused row does not keep the previous
                // booking's vehicle.
                imgBookingHistoryVehicleImage.setImageDrawable(null);
            }

            // Set Date and time from booking history
            final String dateTime = activeParkingDetails.getBookingStartTime();
            // The raw start string from the model is shown without reformatting.
            txtBookingHistoryTimeDate.setText(dateTime);

            // The current time is formatted to a string by getTime and then parsed back to
            // milliseconds; any ParseException leaves the value at 0.
            final String todayDate = getTime(Calendar.getInstance().getTimeZone().toString());
            long nowTime = 0;
            try {
                nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A failed parse leaves 0, the epoch instant, which then feeds the date comparisons
            // below.
            long startTime = 0;
            try {
                startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getBookingStartTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Same as startTime: an unparsable end string leaves 0.
            long endTime = 0;
            try {
                endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getBookingEndTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Area times stay 0 when absent or empty, so later formatting uses the epoch's date
            // and clock time.
            long areaStartTime = 0;
            if (activeParkingDetails.getAreaStartTime() != null && activeParkingDetails.getAreaStartTime().length() != 0) {
                try {
                    areaStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getAreaStartTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            long areaEndTime = 0;
            if (activeParkingDetails.getAreaEndTime() != null && activeParkingDetails.getAreaEndTime().length() != 0) {
                try {
                    areaEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getAreaEndTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // get start date and end date
            String formatDateStartTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime));
            // Only the date parts are compared in the branch test below, so booking times on the
            // same calendar day count as a same-day booking.
            String formatDateEndTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime));
            String formatAreaDateEndTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(areaEndTime));
            String formatAreaDateStartTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(areaStartTime));
            String formatTimeStart = new SimpleDateFormat("HH:mm:ss").format(new Date(startTime));
            String formatTimeEnd = new SimpleDateFormat("HH:mm:ss").format(new Date(endTime));
            String formatTimeAreaEndStartTime = new SimpleDateFormat("HH:mm:ss").format(new Date(areaStartTime));
            String formatTimeAreaEndEndTime = new SimpleDateFormat("HH:mm:ss").format(new Date(areaEndTime));

            // Same-day bookings, and bookings without an area start time, take the first branch.
            // Only a booking spanning two dates with an area start time takes the overnight
            // branch.
            if (formatDateStartTime.equals(formatDateEndTime) || activeParkingDetails.getAreaStartTime() == null || activeParkingDetails.getAreaStartTime().length() == 0) {
                // Rule number 4 bookings use CounterForRuleFour, whose ticks show time elapsed
                // since the booking start. Every other rule counts down to the booking end with
                // CounterClass.
                if (activeParkingDetails.getRuleNumber() == 4) {
                    final String todayTime = getTime(Calendar.getInstance().getTimeZone().toString());
                    long currentTime = 0;
                    try {
                        currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long bookingTime = 0;
                    try {
                        bookingTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getBookingStartTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long getAreaEndTime = 0;
                    if (activeParkingDetails.getAreaEndTime() != null && activeParkingDetails.getAreaEndTime().length() != 0) {
                        try {
                            getAreaEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getAreaEndTime()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    long getBookingEndTime = 0;
                    try {
                        getBookingEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getBookingEndTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // With an area end, the window closes at whichever comes first, booking end or
                    // area end. For example, a booking from 09:00 to 12:00 with area end 11:00,
                    // bound at 10:30, runs a 30-minute timer.
                    if (getAreaEndTime != 0) {
                        if (getBookingEndTime < getAreaEndTime) {
                            if (currentTime >= bookingTime && currentTime <= getBookingEndTime) {
                                rtTimeRemaining.setVisibility(View.VISIBLE);
                                // The timer runs until the end of the window, ticking once a
                                // second, and then calls onFinish. For example, booked until
                                // 12:00:00 and bound at 10:30:00, it runs 90 minutes.
                                countDownTimer = new CounterForRuleFour(getBookingEndTime - currentTime, 1000).start();
                            } else rtTimeRemaining.setVisibility(View.GONE);
                        } else if (currentTime >= bookingTime && currentTime <= getAreaEndTime) {
                            rtTimeRemaining.setVisibility(View.VISIBLE);
                            countDownTimer = new CounterForRuleFour(getAreaEndTime - currentTime, 1000).start();
                        } else rtTimeRemaining.setVisibility(View.GONE);
                    } else {
                        // No area end time: the window is simply the booking start to the booking
                        // end.
                        if (currentTime >= bookingTime && currentTime <= getBookingEndTime) {
                            rtTimeRemaining.setVisibility(View.VISIBLE);
                            countDownTimer = new CounterForRuleFour(getBookingEndTime - currentTime, 1000).start();
                        } else rtTimeRemaining.setVisibility(View.GONE);
                    }
                } else {
                    // Booking end as milliseconds, used as the countdown target for non-rule-4
                    // bookings.
                    long date = 0;
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                .parse(activeParkingDetails.getBookingEndTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    final String todayDates = getTime(Calendar.getInstance().getTimeZone().toString());
                    long currentDate = 0;
                    try {
                        currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayDates).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // startTimes is computed in both cases, falling back to now when the start
                    // string is null.
                    long startTimes = 0;
                    if (activeParkingDetails.getBookingStartTime() != null) {
                        try {
                            startTimes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingDetails.getBookingStartTime()).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            startTimes = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayDates).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs only while now is at or before the end. For example, with an end of
                    // 18:00 and a bind at 17:15, the timer lasts 45 minutes; an already passed end
                    // hides the panel.
                    if (currentDate <= date) {
                        rtTimeRemaining.setVisibility(View.VISIBLE);
                        countDownTimer = new CounterClass(date - currentDate, 1000).start();
                    } else {
                        rtTimeRemaining.setVisibility(View.GONE);
                    }
                }
            } else {
                // get format start time and end time that.
                String startDayAreaEnd = formatDateStartTime + " " + formatTimeAreaEndEndTime;
                // This line and the one above each join one day's date with another day's clock
                // time. startDayAreaEnd is the area end time on the booking's start
                // date. endDayAreaStart is the area start time on the booking's end
                // date.
                String endDayAreaStart = formatDateEndTime + " " + formatTimeAreaEndStartTime;
                // Parsing the joined strings gives the two boundaries of the overnight gap in
                // milliseconds; a failed parse leaves 0.
                long startDayAreaEndMillis = 0;
                try {
                    startDayAreaEndMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startDayAreaEnd).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long endDayAreaStartMillis = 0;
                try {
                    endDayAreaStartMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDayAreaStart).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Before the area closes on the start day, the remaining time counts only area
                // hours. Take a booking from 20:00 on day one to 10:00 on day two with area hours
                // 08:00 to 22:00, bound at 21:00 on day one: 1 h left today plus 2 h on day two
                // (08:00 to 10:00) gives 3 h.
                if (startDayAreaEndMillis >= nowTime) {
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                    countDownTimer = new CounterForNextDay(endTime - endDayAreaStartMillis + (startDayAreaEndMillis - nowTime), 1000).start();
                } else if (endDayAreaStartMillis >= nowTime) {
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                    long milli = endTime - endDayAreaStartMillis;
                    // Splits milliseconds into clock parts. For example, 7,200,000 ms gives 02 h,
                    // 00 min and 00 s. Hours are taken modulo 24, so 25 h would show as 01.
                    int seconds = (int) (milli / 1000) % 60;
                    int minutes = (int) ((milli / (1000 * 60)) % 60);
                    int hours = (int) ((milli / (1000 * 60 * 60)) % 24);

                    txtSearchCurrentBookingRemainingHr.setText(String.format("%02d", hours));
                    txtSearchCurrentBookingRemainingMin.setText(String.format("%02d", minutes));
                    txtSearchCurrentBookingRemainingSec.setText(String.format("%02d", seconds));
                } else if (endTime < nowTime) {
                    rtTimeRemaining.setVisibility(View.GONE);
                } else {
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                    // The area has reopened on the end day and the end is still ahead, so the
                    // timer counts down straight to the booking end.
                    countDownTimer = new CounterForNextDay(endTime - nowTime, 1000).start();
                }
            }
        }

        /**
         * CounterClass calculates the time.
         */
        private class CounterClass extends CountDownTimer {
            /**
             * Its duration only sets when onFinish fires; each tick recomputes the remaining time
             * from the model and the clock.
             */
            CounterClass(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            /**
             * Calculate the time until the specified time in the future.
             *
             * @param millisUntilFinished by millisecond interval.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                if (getAdapterPosition() == -1) // This will prevent calling the method when the item is removed from list.
                    return;
                // Returns true and cancels this timer once the activity is finishing, so nothing
                // more is written to the views.
                if (isScreenFinishing(this))
                    return;

                if (activeParkingsModels != null) {
                    long bookingEndTime = 0;
                    try {
                        // Re-reads the booking end from the model at the current position on each
                        // tick instead of using millisUntilFinished, so the display follows the
                        // wall clock.
                        bookingEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getBookingEndTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //Current Time get
                    final TimeZone timeZone = Calendar.getInstance().getTimeZone();
                    final String dateTime = getTime(timeZone.toString());
                    long todayTime = 0;
                    try {
                        todayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    long milli = bookingEndTime - todayTime;
                    // A past end shows 00 00 00 and skips the rest of the update.
                    if (milli < 0) {
                        txtSearchCurrentBookingRemainingHr.setText("00");
                        txtSearchCurrentBookingRemainingMin.setText("00");
                        txtSearchCurrentBookingRemainingSec.setText("00");
                        return;
                    }
                    // Same split as in setData; hours wrap at 24.
                    int seconds = (int) (milli / 1000) % 60;
                    int minutes = (int) ((milli / (1000 * 60)) % 60);
                    int hours = (int) ((milli / (1000 * 60 * 60)) % 24);

                    // Resets the seconds view's padding and makes the minutes view visible before
                    // new text is written.
                    txtSearchCurrentBookingRemainingSec.setPadding(0, 0, 0, 0);
                    txtSearchCurrentBookingRemainingMin.setVisibility(View.VISIBLE);
                    // Tick text uses a trailing space ("%02d "), unlike the fixed values written
                    // in setData.
                    txtSearchCurrentBookingRemainingHr.setText(String.format("%02d ", hours));
                    txtSearchCurrentBookingRemainingMin.setText(String.format("%02d ", minutes));
                    txtSearchCurrentBookingRemainingSec.setText(String.format("%02d ", seconds));
                }
                // Requests a redraw of the three time views after each tick.
                txtSearchCurrentBookingRemainingHr.invalidate();
                txtSearchCurrentBookingRemainingMin.invalidate();
                txtSearchCurrentBookingRemainingSec.invalidate();
            }

            /**
             * When the timer runs out.
             */
            @Override
            public void onFinish() {
                // The panel is zeroed first, so the last value is cleared even when no reload
                // follows.
                txtSearchCurrentBookingRemainingHr.setText("00");
                txtSearchCurrentBookingRemainingMin.setText("00");
                txtSearchCurrentBookingRemainingSec.setText("00");
                if (!isScreenFinishing(this)) {
                    // Reloads the parkings so that the ended booking can be refreshed by the
                    // caller.
                    getCurrentParkingDelegate.getParkings();
                }
            }
        }

        /**
         * CounterForRuleFour class for rule forsearching current booking.
         */
        private class CounterForRuleFour extends CountDownTimer {
            /**
             * setData passes the time left until the window ends, so this timer finishes when the
             * window closes, while its ticks show a counting-up value.
             */
            public CounterForRuleFour(long startTime, long interval) {
                super(startTime, interval);
            }

            /**
             * Shows the time elapsed since the booking start.
             *
             * @param millisUntilFinished by millisecond interval.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                if (getAdapterPosition() == -1) // This will prevent calling the method when the item is removed from list.
                    return;
                if (isScreenFinishing(this))
                    return;

                final TimeZone timeZone = Calendar.getInstance().getTimeZone();
                final String nowTime = getTime(timeZone.toString());
                long todayTime = 0;
                try {
                    todayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nowTime).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long bookingStartTime = 0;
                try {
                    bookingStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getBookingStartTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Elapsed time since the booking start. For example, a start of 09:00 and a
                // current time of 10:30:15 give 01 30 15.
                long milli = todayTime - bookingStartTime;
                int seconds = (int) (milli / 1000) % 60;
                int minutes = (int) ((milli / (1000 * 60)) % 60);
                int hours = (int) ((milli / (1000 * 60 * 60)) % 24);

                if (activeParkingsModels != null) {
                    txtSearchCurrentBookingRemainingSec.setPadding(0, 0, 0, 0); // pixels will always be zero
                    txtSearchCurrentBookingRemainingMin.setVisibility(View.VISIBLE);
                    txtSearchCurrentBookingRemainingHr.setText(String.format("%02d ", hours));
                    txtSearchCurrentBookingRemainingMin.setText(String.format("%02d ", minutes));
                    txtSearchCurrentBookingRemainingSec.setText(String.format("%02d ", seconds));
                }
                txtSearchCurrentBookingRemainingHr.invalidate();
                txtSearchCurrentBookingRemainingMin.invalidate();
                txtSearchCurrentBookingRemainingSec.invalidate();
            }

            /**
             * Resets the shown time to zero and reloads the parkings.
             */
            @Override
            public void onFinish() {
                txtSearchCurrentBookingRemainingHr.
                        setText("00");
                txtSearchCurrentBookingRemainingMin.setText("00");
                txtSearchCurrentBookingRemainingSec.setText("00");
                if (!isScreenFinishing(this)) {
                    getCurrentParkingDelegate.getParkings();
                }
            }
        }

        /**
         * Counter for bookings that continue on the next day.
         */
        private class CounterForNextDay extends CountDownTimer {
            /**
             * Its duration comes from setData's overnight branch; each tick recalculates the value
             * shown using the same four cases.
             */
            public CounterForNextDay(long startTime, long interval) {
                super(startTime, interval);
            }

            /**
             * Calculate the time until the specified time in the future.
             *
             * @param millisUntilFinished by millisecond interval.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                if (getAdapterPosition() == -1) // This will prevent calling the method when the item is removed from list.
                    return;
                if (isScreenFinishing(this))
                    return;

                final TimeZone timeZone = Calendar.getInstance().getTimeZone();
                final String todayDates = getTime(timeZone.toString());
                long nowTime = 0;
                try {
                    nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(todayDates).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long startTime = 0;
                try {
                    startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getBookingStartTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long endTime = 0;
                try {
                    endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getBookingEndTime()).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long areaStartTime = 0;
                // Absent or empty area times stay 0, the same as in setData.
                if (activeParkingsModels.get(getAdapterPosition()).getAreaStartTime() != null && activeParkingsModels.get(getAdapterPosition()).getAreaStartTime().length() != 0) {
                    try {
                        areaStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getAreaStartTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                long areaEndTime = 0;
                if (activeParkingsModels.get(getAdapterPosition()).getAreaEndTime() != null && activeParkingsModels.get(getAdapterPosition()).getAreaEndTime().length() != 0) {
                    try {
                        areaEndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(activeParkingsModels.get(getAdapterPosition()).getAreaEndTime()).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                String formateDateStart = new SimpleDateFormat("yyyy-MM-dd").format(new Date(startTime));
                String formateDateEnd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime));
                String getFormateDateAreaEnd = new SimpleDateFormat("yyyy-MM-dd").format(new Date(areaEndTime));
                String getFormateDateAreaStart = new SimpleDateFormat("yyyy-MM-dd").format(new Date(areaStartTime));
                String formateTimeStart = new SimpleDateFormat("HH:mm:ss").format(new Date(startTime));
                String formateTimeEnd = new SimpleDateFormat("HH:mm:ss").format(new Date(endTime));
                String formateTimeAreaStart = new SimpleDateFormat("HH:mm:ss").format(new Date(areaStartTime));
                String formateTimeAreaEnd = new SimpleDateFormat("HH:mm:ss").format(new Date(areaEndTime));

                // endDayAreaStart
                // holds the area start time on the end date, and startDayAreaEnd holds
                // the area end time on the start date. These are the same two instants setData
                // builds.
                String endDayAreaStart = formateDateEnd + " " + formateTimeAreaStart;
                String startDayAreaEnd = formateDateStart + " " + formateTimeAreaEnd;
                long endDayAreaStartMillis = 0;
                try {
                    endDayAreaStartMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDayAreaStart).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long startDayAreaEndMillis = 0;
                try {
                    startDayAreaEndMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startDayAreaEnd).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long milli = 0;
                // Mirrors setData's four cases with the current time, so the displayed value can
                // move from the area-hours count to the fixed value to a plain countdown as the
                // clock passes each boundary.
                if (startDayAreaEndMillis >= nowTime) {
                    milli = startDayAreaEndMillis - nowTime + (endTime - endDayAreaStartMillis);
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                } else if (endDayAreaStartMillis >= nowTime) {
                    milli = endTime - endDayAreaStartMillis;
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                } else if (endTime < nowTime) {
                    // Past the booking end, the panel is hidden and the text update is skipped.
                    rtTimeRemaining.setVisibility(View.GONE);
                    return;
                } else {
                    rtTimeRemaining.setVisibility(View.VISIBLE);
                    milli = endTime - nowTime;
                }

                int seconds = (int) (milli / 1000) % 60;
                int minutes = (int) ((milli / (1000 * 60)) % 60);
                int hours = (int) ((milli / (1000 * 60 * 60)) % 24);

                // Texts are set only when the model at this position is not null.
                if (activeParkingsModels.get(getAdapterPosition()) != null) {
                    txtSearchCurrentBookingRemainingSec.setPadding(0, 0, 0, 0); // pixels will always be zero
                    txtSearchCurrentBookingRemainingMin.setVisibility(View.VISIBLE);
                    txtSearchCurrentBookingRemainingHr.setText(String.format("%02d ", hours));
                    txtSearchCurrentBookingRemainingMin.setText(String.format("%02d ", minutes));
                    txtSearchCurrentBookingRemainingSec.setText(String.format("%02d ", seconds));
                }
                txtSearchCurrentBookingRemainingHr.invalidate();
                txtSearchCurrentBookingRemainingMin.invalidate();
                txtSearchCurrentBookingRemainingSec.invalidate();
            }

            /**
             * Resets the shown time to zero and reloads the parkings.
             */
            @Override
            public void onFinish() {
                txtSearchCurrentBookingRemainingHr.setText("00");
                txtSearchCurrentBookingRemainingMin.setText("00");
                txtSearchCurrentBookingRemainingSec.setText("00");
                if (!isScreenFinishing(this)) {
                    getCurrentParkingDelegate.getParkings();
                }
            }
        }

        /**
         * Stops the given timer once the screen is finishing.
         *
         * @param timer running timer.
         * @return true if the screen is finishing.
         */
        private boolean isScreenFinishing(CountDownTimer timer) {
            // Checks the owning activity on every tick and at finish; a finishing activity cancels
            // the given timer.
            if (activity.isFinishing()) {
                timer.cancel();
                return true;
            }
            return false;
        }

        /**
         * Getting the date and time of today.
         *
         * @param timeZone of the country.
         * @return date and time.
         */
        public String getTime(String timeZone) {
            // Takes the current instant, formats it in the zone built from the given string, and
            // returns it as "yyyy-MM-dd HH:mm:ss". Callers parse it back to milliseconds with a
            // default-zone formatter.
            Calendar c = Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone(timeZone));
            Date date1 = c.getTime();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1);
        }

        /**
         * The BookingDetailsClickListener class for click listener.
         */
        private class BookingDetailsClickListener implements View.OnClickListener {
            /**
             * Move to next activity.
             *
             * @param view for move to next screen.
             */
            @Override
            public void onClick(View view) {
                // Ignores clicks while the row has no position, for example during a removal.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Intent currentActiveBookingDetailIntent =
                        new Intent(activity, CurrentActiveBookingActivity.class);
                // The model is cast to Serializable and passed under the "active_booking_model"
                // key for the details screen to read.
                currentActiveBookingDetailIntent.putExtra("active_booking_model",
                        (Serializable) activeParkingsModels.get(getAdapterPosition()));
                activity.startActivity(currentActiveBookingDetailIntent);
                // Finishing this activity removes it from the back stack, so back does not return
                // to this list.
                activity.finish();
            }
        }
    }
}
