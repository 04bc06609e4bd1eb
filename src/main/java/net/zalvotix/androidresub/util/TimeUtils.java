/*
 * Formats a remaining-seconds count as a countdown or a day label, and formats dates as
 * month/day/year.
 */
package net.zalvotix.androidresub.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    static SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy", Locale.US);
    public static String getCountDownString(long remainingInSeconds){

        if(remainingInSeconds<1L){
            return "00:00:00";
        }
        int totalSeconds = (int) remainingInSeconds;
        int hours = totalSeconds / (60 * 60);
        // For 3725 seconds: hours is 1, minutes is (3725-3600)/60 = 2 and seconds is 5, giving
        // "01:02:05".
        int minutes = (int) (remainingInSeconds - hours*60*60) / 60;
        int seconds = totalSeconds % 60;

        // Beyond 24 hours only the whole-day count is shown, so 90000 seconds is 25 hours and
        // gives "1 days"; exactly 24 hours stays "24:00:00".
        if(hours>24){
            return hours/24 +" days";
        }

        return String.format(Locale.US,"%02d:%02d:%02d", hours, minutes, seconds);

    }

    public static String getMMDDYYString(Date date){
        try {
            return sdf.format(date);
        }catch (Exception e){
            Log.d("TimeUtils", e.toString());
            return "";
        }
    }

}
