package common;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Short texts for dates and durations.
 */
public class DateFormatter {

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(long ms) {
        return DateUtils.formatElapsedTime(ms / 1000);
    }

    /** The date in the given pattern, or in the system's short date and time form when the pattern is null. */
    public static String format(Context context, Date date, String pattern) {
        if (pattern != null) return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
    }
}
