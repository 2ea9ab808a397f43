/*
 * Converts between epoch milliseconds, Date objects and text in a set of fixed patterns, and
 * builds relative phrases such as "5 minutes ago" for display. Most methods build a fresh
 * SimpleDateFormat on each call. The exceptions are the methods that take a caller's format and
 * set its zone on that object. The methods differ in the zone they use: some use the device
 * default, some force GMT or UTC, and some add the zone offset to an instant and then format in
 * GMT. Most parse failures are caught and come back as null or 0 rather than an exception. Several
 * helpers chain: the string comparisons go through getDateInmill, two parsers finish in cvtToGmt,
 * and the three-argument dateFromString delegates to the two-argument one.
 */
package com.mitato.Digipare.utils;

import android.content.Context;

import com.mitato.Digipare.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Public and not final, so assigning it changes the pattern that every later dateFromUTCString
     * call parses with. The format built from it is given no zone, so text is read in the device's
     * default zone.
     */
    public static String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public final static long MILLISECONDS_IN_SECONDS = 1000;

    public Date dateFromUTCLong(long utcDate) {
        return null;
    }

    public static Date dateFromUTCString(String finalDate) {
        // A new format is built on each call from the current value of UTC_DATE_FORMAT, with the
        // default locale and zone. Text missing the time part does not match the pattern, and the
        // method returns null.
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT);

        Date parsed = null;
        try {
            parsed = format.parse(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.debug("Parsing Faied : "+e);

        }
        return parsed;
    }

    /**
     * Parses with the caller's format exactly as configured, including its zone. Only
     * ParseException is caught, and in that case null is returned.
     */
    public static Date dateFromString(String finalDate, SimpleDateFormat format) {
        Date parsed = null;
        try {
            parsed = format.parse(finalDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Logger.debug("Parsing Faied : "+e);

        }
        return parsed;
    }



    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone reads
     * the text as GMT instead of failing.
     */
    public static Date dateFromString(String finalDate, String format, String timeZone) {
        SimpleDateFormat simpleDateFormat = getDateFormatFromString(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFromString(finalDate, simpleDateFormat);
    }

    /**
     * Sets the zone on the caller's own format object, so the object keeps that zone after this
     * method returns.
     */
    public static String fromDate(Date date, String timeZone, SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date);
    }
    /**
     * Like fromDate, this permanently switches the passed format to the device default zone.
     */
    public static String dateWithClientTimezone(Date date, SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    public static SimpleDateFormat getDateFormatFromString(String format) {
        return new SimpleDateFormat(format);
    }

    /**
     * Android's DateUtils is written out in full because its simple name clashes with this class.
     * The span runs from the given instant to now, with abbreviated units.
     */
    public static String getRelativeTime(Context context, long time){
        CharSequence t = android.text.format.DateUtils.getRelativeTimeSpanString(time, (new Date().getTime()), android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE);
        return t.toString();
    }



    public static String getFormattedDate(int year, int month, int day) {
        // The deprecated constructor takes years since 1900 and a zero-based month, and gives
        // local midnight in the default zone. Out-of-range values roll over: day 32 of month 0
        // lands in month 1.
        Date t = new Date(year - 1900, month, day);
        // Full weekday name, a dash, short month name, two-digit day and year, all in the default
        // locale.
        SimpleDateFormat s = new SimpleDateFormat("EEEE - MMM dd, yyyy");
        String reportDate = s.format(t);
        return reportDate;
    }
    public static String getFormattedDateShortName(int year, int month, int day) {
        Date t = new Date(year - 1900, month, day);

        // Same layout as getFormattedDate(int, int, int) but with the abbreviated weekday name.
        SimpleDateFormat s = new SimpleDateFormat("EEE - MMM dd, yyyy");
        String reportDate = s.format(t);
        return reportDate;
    }

    public static String convertDateMilliToStringLocal(long milliSeconds) {
        // Create a DateFormatter object for displaying date in specified
        // format.
        Date t = new Date(milliSeconds);
        // Formats in the device default zone.
        SimpleDateFormat s = new SimpleDateFormat("EEEE - MMM dd, yyyy");
        String reportDate = s.format(t);
        return reportDate;
    }

    /**
     * Uses the same pattern as convertDateMilliToStringLocal but formats in GMT, so near midnight
     * the two can differ by a day. At +05:30, 20:00 UTC is 01:30 the next day locally, but this
     * method still shows the UTC day.
     */
    public static String convertDateMilliToString(long milliSeconds) {


        // The calendar only carries the GMT zone and the instant into the formatter.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        TimeZone tz = calendar.getTimeZone();
        calendar.setTimeInMillis(milliSeconds);
        SimpleDateFormat s = new SimpleDateFormat("EEEE - MMM dd, yyyy");
        s.setTimeZone(tz);
        return s.format(calendar.getTime());

    }

    public static String convertDateMillisToDate(long milliSeconds) {

        Date t = new Date(milliSeconds);
        // Two-digit day, full month name and year, in the default zone.
        SimpleDateFormat s = new SimpleDateFormat("dd MMMM yyyy");
        String reportDate = s.format(t);
        return reportDate;

    }

    public static String getDateMilliToString(long milliSeconds) {
        Date t = new Date(milliSeconds);
        // Slash-separated month/day/year in the default zone.
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
        String reportDate = s.format(t);
        return reportDate;
    }

    public static String milliToStringDate(long milliSeconds) {
        Date t = new Date(milliSeconds);
        // Produces the dash-separated "MM-dd-yyyy" text that getDateInmill and getDateInLong
        // parse.
        SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy");
        String reportDate = s.format(t);
        return reportDate;
    }


    public static String getDateFromMilis(long dt) {
        String reportDate = "";

        SimpleDateFormat s;
        SimpleDateFormat weekDay = null;
        String newDate;
        // Calendar.getInstance(Locale) still uses the default zone, so the day is taken in local
        // time.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        TimeZone tz = calendar.getTimeZone();
        calendar.setTimeInMillis(dt);
        s = new SimpleDateFormat("yyyy-MM-dd");
        s.setTimeZone(tz);
        newDate = s.format(calendar.getTime());
        Date date = null;
        try {
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving local
            // midnight of the same day.
            date = new SimpleDateFormat("yyyy-MM-dd")
                    .parse(newDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        calendar.setTime(date);
        // The weekday is always English, while the month names below come from the default locale.
        weekDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String dayOfTheWeek = weekDay.format(date);
        int month_of_year = calendar.get(Calendar.MONTH);
        DateFormatSymbols dfs = new DateFormatSymbols();
        // getShortMonths starts at January with index 0, matching the zero-based Calendar.MONTH
        // used as the index.
        String[] months = dfs.getShortMonths();
        int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        // The day comes from String.valueOf, so it has no leading zero, unlike the "dd" patterns
        // elsewhere.
        reportDate = dayOfTheWeek + " - " + months[month_of_year] + " "
                + String.valueOf(day_of_month) + ", " + String.valueOf(year);

        return reportDate;
    }


    /**
     * Adds the default zone's offset to the instant and then formats in GMT, so the local date is
     * shown. At +03:00, 22:00 UTC is shown as the date of 01:00 local. Any exception returns "".
     */
    public static String getDateInCurrentTimeZone(long timeMilli) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = calendar.getTimeZone();

            calendar.setTimeInMillis(timeMilli);
            int offset = tz.getOffset(calendar.getTimeInMillis());
            calendar.add(Calendar.MILLISECOND, offset);
            SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
            s.setTimeZone(TimeZone.getTimeZone("GMT"));
            return s.format(calendar.getTime());

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same offset shift as getDateInCurrentTimeZone but prints a 12-hour time with an
     * AM/PM marker. At +03:00, 22:00 UTC prints as "01:00 AM". Any exception is logged and gives
     * "".
     */
    public static String getTime(long timeMilli) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();

            calendar.setTimeInMillis(timeMilli);
            // getOffset includes daylight saving in effect at that instant, unlike cvtToGmt, which
            // starts from the raw offset.
            int offset = tz.getOffset(calendar.getTimeInMillis());
            calendar.add(Calendar.MILLISECOND, offset);
            SimpleDateFormat s = new SimpleDateFormat("hh:mm a");
            s.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = calendar.getTime();
            d.getHours();
            d.getMinutes();
            calendar.get(Calendar.AM_PM);
            return s.format(d);

        } catch (Exception e) {
            Logger.debug("time exe : " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns only the time of day, "hh:mm a", in the default zone. The date is not part of the
     * result.
     */
    public static String getDate(long timeMilli) {
        Date t = new Date(timeMilli);
        SimpleDateFormat s = new SimpleDateFormat("hh:mm a");
        String reportDate = s.format(t);
        Logger.debug("time exe : " + reportDate + " " + timeMilli);
        return reportDate;
    }

    public static long getCurrentTime() {
        // Epoch milliseconds do not depend on a calendar's zone, so this equals the current system
        // time.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTimeInMillis();

    }

    /**
     * Returns seconds, not milliseconds: today's local date read back as midnight UTC. At +05:30
     * after 18:30 UTC, the local day has already moved on, so the result is the UTC midnight of
     * that next day. On failure it returns 0.
     */
    public static long getDateInmillies() {
        long curTimeInMs = System.currentTimeMillis();
        Logger.debug("cuttent time ; "+curTimeInMs);
        Date date=new Date(curTimeInMs);
        long milisec = 0;
        long param = 0;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        String dateFormatted=format.format(date);
        // The zone is set after formatting on purpose. The date text is produced in the default
        // zone and then parsed as UTC.
        format.setTimeZone(utc);
        try {

            Date date1 = format.parse(dateFormatted);
            milisec = (date1.getTime()) / 1000;
            param = milisec;

        } catch ( Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and then moves the result through cvtToGmt.
     * At a raw +02:00 with no daylight saving, 12:00:00 parses to 10:00 UTC and comes back as
     * 08:00 UTC in milliseconds. Unparsable text gives 0.
     */
    public static long getDateInmillies(String date) {
        String newDate = date;
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date datetemp=null;
        try {
            datetemp = format.parse(newDate);

            time = (datetemp.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return datetemp == null ? time : cvtToGmt(datetemp).getTime();
    }

    /**
     * The parse pattern matches the output of getFormattedDate(int, int, int), with names in the
     * default locale. The rest follows getDateInmillies(String): 0 on failure, otherwise the
     * instant shifted by cvtToGmt.
     */
    public static long getDateInmilliesForm(String date) {
        String newDate = date;
        long time = 0;
        SimpleDateFormat format = new SimpleDateFormat("EEEE - MMM dd, yyyy");
        Date datetemp=null;
        try {
            datetemp = format.parse(newDate);
            time = (datetemp.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return datetemp == null ? time : cvtToGmt(datetemp).getTime();
    }

    // convert date to GMT
    public static Date cvtToGmt(Date date) {
        // Both branches take the raw offset off: a raw offset of -5h moves the date 5h later and
        // one of +5h moves it 5h earlier.
        TimeZone tz = TimeZone.getDefault();
        Date ret= null;
        if(tz.getRawOffset()>0){
            ret = new Date( date.getTime() - tz.getRawOffset() );
        }else{
            ret = new Date( date.getTime() - tz.getRawOffset() );
        }


        // Daylight Check:
        if ( tz.inDaylightTime( ret ))
        {
            // In summer the shift is raw offset plus savings. A zone at raw +01:00 with one hour
            // of savings moves a summer instant two hours earlier in total.
            Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );

            // check to make sure we have not crossed back into standard time
            // this happens when we are on the cusp of DST (7pm day before the change for PDT)
            if ( tz.inDaylightTime( dstDate ))
                ret = dstDate;
        }
        return ret;
    }


    /**
     * Reads "MM-dd-yyyy" as midnight UTC. getDateInmill reads the same text as local midnight, so
     * the two differ by the zone offset. Unparsable text gives 0.
     */
    public static long getDateInLong(String date) {
        long mili = 0;
        Date temp=null;
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        TimeZone utc = TimeZone.getTimeZone("UTC");
        format.setTimeZone(utc);
        try {
            temp=format.parse(date);
            mili = temp.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(mili);

        return calendar.getTimeInMillis();
    }
    public static long getDateInMiliseconds(int year,int month,int day){
        // Local midnight in the default zone, with a zero-based month. Out-of-range days roll into
        // the next month.
        Date t = new Date(year - 1900, month, day);
        return t.getTime();
    }

    /**
     * Parses "yyyy-MM-dd" as local midnight and returns seconds, not milliseconds. Unparsable text
     * gives 0.
     */
    public static long getDateInmilliesLocal(String date) {
        String newDate = date;
        long time = 0;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = format.parse(newDate);
            time = (date1.getTime()) / 1000;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * Parses "MM-dd-yyyy" as local midnight in milliseconds. Any exception leaves the result at 0.
     */
    public static long getDateInmill(String date) {
        String newDate = date;
        long time = 0;

        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        try {
            Date date1 = format.parse(newDate);
            time = (date1.getTime());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The calendar day is compared. Today gives "hh:mm a", the previous day gives
     * "Yesterday " with a trailing space, anything else gives "MM/dd/yyyy".
     */
    public static String getFormattedDate(long dt) {
        String reportDate = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dt);
        Calendar myDate = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one day through Calendar rolls back across a year boundary. That is why both
        // YEAR and DAY_OF_YEAR are compared below.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (myDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && myDate.get(Calendar.DAY_OF_YEAR) == calendar
                .get(Calendar.DAY_OF_YEAR)) {

            Date t = new Date(dt);
            SimpleDateFormat s = new SimpleDateFormat("hh:mm a");
            reportDate = s.format(t);
            Logger.debug("time exe : " + reportDate + " " + dt);
            return reportDate;
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            reportDate = "Yesterday ";
            return reportDate;
        } else {
            Date t = new Date(dt);
            SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
            reportDate = s.format(t);
            Logger.debug("time exe : " + reportDate + " " + dt);
            return reportDate;
        }

    }
    /**
     * True only when the first date is a strictly later calendar day; the same day gives false.
     * Unparsable text becomes 0, so a bad registered date makes any valid current date count as
     * later.
     */
    public static boolean getDiff(String currenDate,String registeredDate) {
        Logger.debug("hi there 17");
        long currentDTimillies=DateUtils.getDateInmill(currenDate);
        long registerDate=DateUtils.getDateInmill(registeredDate);
        return currentDTimillies > registerDate;
    }

    /**
     * The arguments come in the opposite order to getDiff. The day/hour/minute/second breakdown is
     * only printed to standard output. The result is true only when registerDT falls after
     * currentDT.
     */
    public static boolean getDiffInDates(String registerDT,String currentDT) {


        long dateInMillis = DateUtils.getDateInmill(registerDT);

        long dateTillInMillis = DateUtils.getDateInmill(currentDT);
        long different = dateTillInMillis-dateInMillis;

        // Java division and remainder keep the sign, so when currentDT is earlier every printed
        // part is zero or negative.
        long elapsedDays = different / DAY_MILLIS;
        different = different % DAY_MILLIS;

        long elapsedHours = different / HOUR_MILLIS;
        different = different % HOUR_MILLIS;

        long elapsedMinutes = different / MINUTE_MILLIS;
        different = different % MINUTE_MILLIS;

        long elapsedSeconds = different / SECOND_MILLIS;

        System.out.printf(
                "%d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays,
                elapsedHours, elapsedMinutes, elapsedSeconds);

        return dateInMillis>dateTillInMillis;

    }


    /**
     * The year in the default zone and calendar.
     */
    public static int getYear() {
        Calendar calendar = Calendar.getInstance();
        long currentDate = System.currentTimeMillis();
        calendar.setTimeInMillis(currentDate);
        return calendar.get(Calendar.YEAR);
    }

    public static String getTimeAgo(Context context, long time) {

        // Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = currentDate();
        // Future instants and non-positive values both fall back to "just now" instead of a
        // negative age.
        if (time > now || time <= 0) {
            Logger.debug("Time is greater than current date "+time+" "+now);
            return "just now";
        }

        // TODO: localize
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division rounds down: 49 minutes 59 seconds gives "49 minutes ago". From 50
            // up to 89 minutes the result is "an hour ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // 3 hours 59 minutes gives "3 hours ago".
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "1 day ago";
        } else {
            // At this point the gap is at least 48 hours, so count is at least 2. Gaps of seven
            // days or more return null, and callers must handle that.
            int count = (int) (diff / DAY_MILLIS);
            if (count >= 1 && count < 7) {
                if (count == 1) {
                    return count + " " + context.getResources().getString(R.string.day_ago);
                } else {
                    return count + " " + context.getResources().getString(R.string.days_ago);
                }
            }
            return null;
        }
    }


    /**
     * Wall-clock milliseconds, the "now" that getTimeAgo measures against.
     */
    public static long currentDate() {
        return System.currentTimeMillis();
    }
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    /**
     * 86,400,000 fits in an int, and in the long divisions above these constants are widened to
     * long.
     */
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;



    /**
     * Returns the Date built from the input unchanged. The formatted time is only written to the
     * log.
     */
    public static Date getDateInDate(long timeMilli) {
        Date t = new Date(timeMilli);
        SimpleDateFormat s = new SimpleDateFormat("hh:mm a");
        String reportDate = s.format(t);
        Logger.debug("time exe : " + reportDate + " " + timeMilli);
        return t;
    }
}
