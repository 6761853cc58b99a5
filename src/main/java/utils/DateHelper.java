package utils;

import android.text.format.DateUtils;

import com.galvedex.LogBZ;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers for the coin reload countdown and the today/tomorrow labels.
 */
public class DateHelper {

    /**
     * Parses a server time in ISO-8601, such as "2026-12-18T10:00:00Z" or
     * "2026-12-18T10:00:00+01:00", to epoch milliseconds. An unreadable time gives 0.
     */
    public static long formatDate(String date) {
        // "Z" becomes "+0000" and "+01:00" becomes "+0100", the zone form SimpleDateFormat reads.
        String time = date.replace("Z", "+00:00");
        time = time.substring(0, time.length() - 3) + time.substring(time.length() - 2);
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            LogBZ.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Milliseconds from now until the given epoch time, never below 0.
     */
    public static long calcdiff(long time) {
        return Math.max(0, time - System.currentTimeMillis());
    }

    /**
     * Countdown text "HH:mm:ss" for a number of milliseconds; 90061000 gives "25:01:01".
     */
    public static String longtoString(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Days since the epoch in the calendar's local time, so the same day of another month is
     * another day.
     */
    public static long localDay(Calendar calendar) {
        return (calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
    }
}
