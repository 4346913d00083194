package util;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        return DimensionUtils.dpToPx(context, dp);
    }
}
