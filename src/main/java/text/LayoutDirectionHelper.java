package text;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class LayoutDirectionHelper {
    /** 0 = left to right, 1 = right to left. */
    public static int getLayoutDirection(Locale locale) {
        return TextUtilsCompat.getLayoutDirectionFromLocale(locale);
    }
}
