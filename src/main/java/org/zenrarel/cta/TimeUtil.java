/*
 * Builds zero-padded date and time strings from the current Calendar in the default time zone. The
 * four-argument getCurrentTimeString does the work, and the date and date-time helpers call it
 * with fixed separators.
 */
package org.zenrarel.cta;

import java.util.Calendar;

public class TimeUtil {

    public static String timeFormat(int data) {
        // Pads a single digit to two characters: 7 gives "07", 12 stays "12". Values of 100 or
        // more pass through unchanged.
        return (data >= 10) ? ("" + data) : ("0" + data);
    }

    public static String getCurrentTimeString(String dateSplitChar, String dateTimeSplitChar
            , String timeSplitChar, boolean isContentTime) {
        // One Calendar snapshot, so every field comes from the same instant.
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: January gives 0 + 1, shown as "01". The year
        // isn't padded.
        String date = calendar.get(Calendar.YEAR) + dateSplitChar
                + timeFormat((calendar.get(Calendar.MONTH) + 1))
                + dateSplitChar + timeFormat(calendar.get(Calendar.DAY_OF_MONTH));
        if (!isContentTime) {
            return date;
        }
        String time = timeFormat(calendar.get(Calendar.HOUR_OF_DAY))
                + timeSplitChar + timeFormat(calendar.get(Calendar.MINUTE))
                + timeSplitChar + timeFormat(calendar.get(Calendar.SECOND));
        return date + dateTimeSplitChar + time;
    }

    public static String getCurrentDateString() {
        // Gives year_MM_dd, for example month 3 and day 9 as "_03_09" after the year.
        return getCurrentTimeString("_", " ", ":", false);
    }

    public static String getCurrentTimeString() {
        Calendar calendar = Calendar.getInstance();
        // Uses underscores, so 9:05:30 gives "09_05_30".
        return timeFormat(calendar.get(Calendar.HOUR_OF_DAY)) + "_" + timeFormat(calendar.get(Calendar.MINUTE))
                + "_" + timeFormat(calendar.get(Calendar.SECOND));
    }

    public static String getCurrentDateTimeString() {
        // Gives year_MM_dd HH:mm:ss, with a space between date and time.
        return getCurrentTimeString("_", " ", ":", true);
    }
}
