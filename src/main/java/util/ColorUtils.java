package util;

import android.graphics.Color;

/**
 * Colours of the theme: parse a "#RRGGBB" value, or get the text colour that reads on it (white on dark, black on
 * light).
 */
public class ColorUtils {

    public enum ThemeStyle { Dark, Light }

    public static int parseColor(String hex) {
        return Color.parseColor(hex);
    }

    /** White for a dark background, black for a light one (perceived brightness). */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 160 ? Color.WHITE : Color.BLACK;
    }

    public static int getContrastColor(String hex) {
        return getContrastColor(Color.parseColor(hex));
    }
}
