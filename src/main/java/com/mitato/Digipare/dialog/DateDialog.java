/*
 * Opens a date picker the moment a DateDialog is constructed, and reports the chosen day as a
 * formatted string through DateSelectedDelegate. Each constructor starts the picker at today in
 * the default time zone. When isAnyDate is false, it limits the choice to the span from exactly
 * 100 years ago to exactly 18 years ago, counted from today's day and month. The second
 * constructor can also start the picker at a date given as text. Cancelling the picker never calls
 * the delegate.
 */
package com.mitato.Digipare.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.mitato.Digipare.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateDialog implements DatePickerDialog.OnDateSetListener {

    private DateSelectedDelegate mDateSelectedDelegate;

    public DateDialog(Context context, DateSelectedDelegate dateSelectedDelegate, boolean isAnyDate) {
        mDateSelectedDelegate = dateSelectedDelegate;
        Calendar now = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(context, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        // For example, if today is the 10th of March in year Y, the allowed range is 10 March
        // Y-100 through 10 March Y-18.
        if (!isAnyDate) {
            Calendar minusDate = Calendar.getInstance();
            minusDate.set(Calendar.YEAR, minusDate.get(Calendar.YEAR) - 100);
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 18);
            datePickerDialog.getDatePicker().setMinDate(minusDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        // Only a button press closes the picker, not a tap outside it.
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }


    public DateDialog(Context context, DateSelectedDelegate dateSelectedDelegate, boolean isAnyDate, String date) {
        mDateSelectedDelegate = dateSelectedDelegate;
        Calendar now = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog datePickerDialog =
                new DatePickerDialog(context, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        if (!isAnyDate) {
            Calendar minusDate = Calendar.getInstance();
            minusDate.set(Calendar.YEAR, minusDate.get(Calendar.YEAR) - 100);
            Calendar maxDate = Calendar.getInstance();
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 18);
            datePickerDialog.getDatePicker().setMinDate(minusDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        if (!TextUtils.isEmpty(date)) {
            // The text must match this pattern in the device's default locale, for example "Monday
            // - January 05,1990"; if parsing fails, the exception is only logged and the picker
            // stays at today.
            DateFormat format2 = new SimpleDateFormat("E - MMMM dd,yyyy");
            Date date1 = null;
            try {
                date1 = format2.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            if (date1 != null) {
                cal.setTime(date1);
                datePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            }
        }
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month comes from the picker as zero-based (January is 0) and goes to DateUtils
        // unchanged, and the delegate must not be null.
        mDateSelectedDelegate.onDateSelected(DateUtils.getFormattedDate(year, month, dayOfMonth));
    }

    public interface DateSelectedDelegate {
        void onDateSelected(String date);
    }
}
