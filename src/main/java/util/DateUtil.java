package util;

import android.text.format.DateUtils;

import java.util.Date;

/** Date arithmetic of the sleep timer. */
public final class DateUtil {
    private DateUtil() {
    }

    /** Time left from now to end as "m:ss" or "h:mm:ss"; 0:00 once past. */
    public static String formatRemaining(Date now, Date end) {
        return DateUtils.formatElapsedTime(Math.max(0, secondsBetween(now, end)));
    }

    public static long secondsBetween(Date from, Date to) {
        return millisBetween(from, to) / 1000;
    }

    public static long millisBetween(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }
}
