/*
 * Static helpers that turn instants into day-based labels and shift instants between UTC and the
 * device zone. Each relative formatter builds two Calendars in the default zone, moves one to
 * 23:59:59.999 of its day and floors the millisecond gap in days. That count then picks a fixed
 * English phrase, a caller-supplied label, a short code or a date pattern. The Locale overloads of
 * getDateFormatted and getTimeFormatted supply the medium date and short time used by
 * formattedDateRelativeToNowForeignCompat.
 */
package org.torvitia.generic;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /*
        Return true if the whole number of days from d2 to d1 is less than daysOld (not inclusive).
        @param d1   Date 1 to check
        @param d2   Date 2 to check
        @param daysOld Number of days to test against.
     */
    public static boolean compareTwoDates(Date d1, Date d2, int daysOld)
    {
        long diff = d1.getTime() - d2.getTime();
        // Integer division truncates toward zero, so a 36-hour gap gives 1 day and 1 < 2 is true;
        // when d1 is before d2 the count is zero or negative and passes for any positive daysOld.
        int days  = (int) (diff / (1000 * 60 * 60 * 24));
        return (days < daysOld);
    }

    /**
     * Keys of the labels maps read by the ForeignCompat formatters; each Append value is a
     * String.format pattern given one count, while Today, Yesterday, WeekAgo, MonthAgo and YearAgo
     * are returned as they stand.
     */
    public enum DateLabelKey {
        Today,
        Yesterday,
        DaysAgoAppend,
        WeekAgo,
        WeeksAgoAppend,
        MonthAgo,
        MonthsAgoAppend,
        YearAgo,
        YearsAgoAppend,
        InternationalWeekdayPattern,
        InternationalPattern
    }

    /** Get the time since date.
     * @param strDateAsMilliseconds     date in milliseconds.
     * @param referenceDateAsMilliseconds reference date in milliseconds.
     */
    public static String formatDateRelativeToNow(Long strDateAsMilliseconds, Long referenceDateAsMilliseconds){

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date1.setTime(new Date(strDateAsMilliseconds));
        date2.setTime(new Date(referenceDateAsMilliseconds));

        // Moving the first date to the last millisecond of its day makes the count depend on its
        // day, not its hour: first at 10:00, reference at 15:00 three days earlier gives 3 days
        // 8:59:59.999, floored to 3, "3 days ago".
        date1.set(Calendar.HOUR_OF_DAY, 23);
        date1.set(Calendar.MINUTE, 59);
        date1.set(Calendar.SECOND, 59);
        date1.set(Calendar.MILLISECOND, 999);


        // Floor rather than truncation, so a reference later than the end of the first date's day
        // gives a negative count, which takes the diffInDays < week branch.
        long diffInDays = (long) Math.floor((date1.getTimeInMillis() - date2.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));
        int week = 7;
        // An average month of 365/12 = 30.4167 days; the buckets are 0, 1, 2-6 days, 7-13 (a
        // week), 14-30 (2-4 weeks), 31-60 (a month, as 60 < 60.83), 61-364 (2-11 months), 365-729
        // (a year), then whole years.
        float month = (30 + (float) 5/12);
        int year = 365;

        if (diffInDays == 0L) {
            return "Today";
        }else if(diffInDays == 1L){
            return "Yesterday";
        }else if(diffInDays < week){
            return diffInDays + " days ago";
        }else if(diffInDays < (week * 2)){
            return "A week ago";
        }else if((float)diffInDays < month){
            int numWeeks = (int) Math.floor((float) diffInDays / 7);
            return numWeeks + " weeks ago";
        }else if((float)diffInDays < (month * 2)){
            return "A month ago";
        }else if(diffInDays < year){
            // 61 days gives 61 / 30.4167 = 2.005, so 2 months; 364 days gives 11.
            int numMonths = (int) Math.floor((float) diffInDays / (float) (30 + (float)5/12));
            return numMonths + " months ago";
        }else if(diffInDays < (year * 2)){
            return "A year ago";
        }else{
            int numYears = (int) Math.floor((float) diffInDays / 365);
            return numYears + " years ago";
        }
    }

    public static String formatDateRelativeToNowForeignCompat(Long strDateAsMilliseconds, Long referenceDateAsMilliseconds, HashMap<DateLabelKey, String>labels)throws Exception{

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date1.setTime(new Date(strDateAsMilliseconds));
        date2.setTime(new Date(referenceDateAsMilliseconds));

        date1.set(Calendar.HOUR_OF_DAY, 23);
        date1.set(Calendar.MINUTE, 59);
        date1.set(Calendar.SECOND, 59);
        date1.set(Calendar.MILLISECOND, 999);


        long diffInDays = (long) Math.floor((date1.getTimeInMillis() - date2.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));
        int week = 7;
        float month = (30 + (float) 5/12);
        int year = 365;

        String returnString = null;

        if (diffInDays == 0L) {
            returnString = labels.get(DateLabelKey.Today);
        }else if(diffInDays == 1L){
            returnString = labels.get(DateLabelKey.Yesterday);
        }else if(diffInDays < week){
            // The count fills the pattern's single argument; an absent Append key hands
            // String.format a null pattern, which throws before the null check below is reached.
            returnString = String.format(labels.get(DateLabelKey.DaysAgoAppend), diffInDays);
        }else if(diffInDays < (week * 2)){
            returnString = labels.get(DateLabelKey.WeekAgo);
        }else if((float)diffInDays < month){
            int numWeeks = (int) Math.floor((float) diffInDays / 7);
            returnString = String.format(labels.get(DateLabelKey.WeeksAgoAppend), numWeeks);
        }else if((float)diffInDays < (month * 2)){
            returnString = labels.get(DateLabelKey.MonthAgo);
        }else if(diffInDays < year){
            int numMonths = (int) Math.floor((float) diffInDays / (float) (30 + (float)5/12));
            returnString = String.format(labels.get(DateLabelKey.MonthsAgoAppend), numMonths);
        }else if(diffInDays < (year * 2)){
            returnString = labels.get(DateLabelKey.YearAgo);
        }else{
            int numYears = (int) Math.floor((float) diffInDays / 365);
            returnString = String.format(labels.get(DateLabelKey.YearsAgoAppend), numYears);
        }

        // Only a missing plain label arrives here as null, and the caller gets a checked Exception
        // instead of a null string.
        if (returnString == null) {
            Exception ex = new Exception("The labels map did not contain the sought after key");
            throw ex;
        }
        return returnString;
    }

    public static String formatShortDateRelativeToNow(Long strDateAsMilliseconds, Long referenceDateAsMilliseconds){

        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date1.setTime(new Date(strDateAsMilliseconds));
        date2.setTime(new Date(referenceDateAsMilliseconds));

        date1.set(Calendar.HOUR_OF_DAY, 23);
        date1.set(Calendar.MINUTE, 59);
        date1.set(Calendar.SECOND, 59);
        date1.set(Calendar.MILLISECOND, 999);


        long diffInDays = (long) Math.floor((date1.getTimeInMillis() - date2.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));
        int week = 7;
        float month = (30 + (float) 5/12);
        int year = 365;

        if (diffInDays == 0L) {
            return "0D";
        }else if(diffInDays == 1L){
            return "1D";
        }else if(diffInDays < week){
            return diffInDays + "D";
        }else if(diffInDays < (week * 2)){
            return "1W";
        }else if((float)diffInDays < month){
            int numWeeks = (int) Math.floor((float) diffInDays / 7);
            // Same day buckets as formatDateRelativeToNow with compact codes: 20 days gives 20 / 7
            // = 2.86, floored to "2W"; 100 days gives "3M".
            return numWeeks + "W";
        }else if((float)diffInDays < (month * 2)){
            return "1M";
        }else if(diffInDays < year){
            int numMonths = (int) Math.floor((float) diffInDays / (float) (30 + (float)5/12));
            return numMonths + "M";
        }else if(diffInDays < (year * 2)){
            return "1Y";
        }else{
            int numYears = (int) Math.floor((float) diffInDays / 365);
            return numYears + "Y";
        }
    }

    public static String formattedDateRelativeToNow(Date date) {
        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date2.setTime(new Date());
        date1.setTime(date);

        // Here the current time, not the given date, is moved to the end of today, so any moment
        // earlier today counts 0 and one on the previous calendar day counts 1; a date on a later
        // day gives a negative count and takes the weekday branch.
        date2.set(Calendar.HOUR_OF_DAY, 23);
        date2.set(Calendar.MINUTE, 59);
        date2.set(Calendar.SECOND, 59);
        date2.set(Calendar.MILLISECOND, 999);


        long diffInDays = (long) Math.floor((date2.getTimeInMillis() - date1.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));

        SimpleDateFormat sdf;
        // Quoted text is literal and h:mm aaa is 12-hour time with the AM/PM marker, in the
        // default locale; seven or more days back switch to month name and day of month.
        if (diffInDays == 0L) {
            sdf = new SimpleDateFormat("'Today, 'h:mm aaa");
        }else if(diffInDays == 1L){
            sdf = new SimpleDateFormat("'Yesterday, 'h:mm aaa");
        }else if(diffInDays < 7){
            sdf = new SimpleDateFormat("EEEE, h:mm aaa");
        }else{
            sdf = new SimpleDateFormat("MMMM d, h:mm aaa");
        }

        return sdf.format(date);
    }

    public static String formattedDateRelativeToNowForeignCompat(Locale loc, Date date, HashMap<DateLabelKey, String>labels) {
        Calendar date1 = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();

        date2.setTime(new Date());
        date1.setTime(date);

        date2.set(Calendar.HOUR_OF_DAY, 23);
        date2.set(Calendar.MINUTE, 59);
        date2.set(Calendar.SECOND, 59);
        date2.set(Calendar.MILLISECOND, 999);


        long diffInDays = (long) Math.floor((date2.getTimeInMillis() - date1.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));

        String dateFormatted = getDateFormatted(loc, date);
        String timeFormatted = getTimeFormatted(loc, date);

        // Only Today and Yesterday have labelled forms; when their key is absent, or the date is
        // older, the result falls back to the locale's full date and time instead of failing.
        if (diffInDays == 0L && labels.containsKey(DateLabelKey.Today)) {
            return "" + labels.get(DateLabelKey.Today) + ", " + timeFormatted;
        } else if (diffInDays == 1L && labels.containsKey(DateLabelKey.Yesterday)) {
            return "" + labels.get(DateLabelKey.Yesterday) + ", " + timeFormatted;
        }
        return dateFormatted + " " + timeFormatted;
    }

    public static String getDateFormatted(Context context, Date date) {
        // Follows the device's user date settings through the Context, while the Locale overload
        // below uses that locale's standard medium style.
        String calcDateFormatted = DateFormat.getMediumDateFormat(context).format(date);

        return calcDateFormatted;
    }

    public static String getDateFormatted(Locale loc, Date date) {
        String calcDateFormatted = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM,loc).format(date);
        return calcDateFormatted;
    }

    public static String getTimeFormatted(Context context, Date date) {
        String calcTimeFormatted = DateFormat.getTimeFormat(context).format(date);

        return calcTimeFormatted;
    }

    public static String getTimeFormatted(Locale loc, Date date) {
        String calcTimeFormatted = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, loc).format(date);
        return calcTimeFormatted;
    }

    public static Date gmttoLocalDate(Date date) {
        Calendar cal=Calendar.getInstance();
        TimeZone tz=cal.getTimeZone();
        //get tz string id
        String tz_string=tz.getID();
        // Adds the default zone's offset at that instant, daylight saving included, to the raw
        // milliseconds: in a zone at UTC+2, the instant 10:00 UTC becomes 12:00 UTC, whose UTC
        // fields read as local wall time.
        Date gmt=new Date(date.getTime()+ TimeZone.getTimeZone(tz_string).getOffset(date.getTime()));
        return gmt;
    }

    public static Date localToGMT() {

        Date date = new Date();
        SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        TimeZone gmtTime = TimeZone.getTimeZone("UTC");
        gmtFormat.setTimeZone(gmtTime);

        // The current UTC wall time is formatted as text and read back by Date(String) in the
        // default zone, shifting the instant by the local offset: at 12:00 local in UTC+2 the text
        // says 10:00, and the result is 10:00 local, which is 08:00 UTC.
        return new Date(gmtFormat.format(date));
    }
}
