package util;

import android.util.Log;

/**
 * Logs a caught throwable, as an error or as a warning.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logWarning(Exception ex) {
        Log.w(TAG, String.valueOf(ex), ex);
    }
}
