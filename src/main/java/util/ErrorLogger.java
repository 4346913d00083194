package util;

import android.util.Log;

/**
 * Logs a caught throwable. Every form is the same job.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logError(Throwable t) {
        log(t);
    }

    public static void logException(Exception ex) {
        log(ex);
    }

    public static void logWarning(Exception ex) {
        Log.w(TAG, String.valueOf(ex), ex);
    }

    public static void report(Throwable t) {
        log(t);
    }
}
