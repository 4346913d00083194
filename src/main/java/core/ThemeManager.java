/*
 * Picks the current theme from the configured themes and turns its colour strings into Android
 * colour ints. The theme is chosen lazily on first use, and isDarkTheme compares its guid with the
 * dark theme guid from the settings to choose the light or dark style overlay.
 */
package core;

import android.app.Activity;
import android.graphics.Color;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataTheme;

import util.ColorUtils;

/**
 * The current theme: the configured theme whose guid AppPrefs holds, else the first configured one.
 */
public class ThemeManager {
    private final ApplicationContext context;
    private MetadataTheme currentTheme;

    public ThemeManager(ApplicationContext context) {
        this.context = context;
    }

    public void init() {
        String guid = context.appPrefs.getThemeGuid();
        currentTheme = null;
        for (MetadataTheme theme : context.metadata.MetadataThemes) {
            // The first theme is kept as a fallback until one matches the saved guid; with a null
            // or unknown guid, the first theme stays.
            if (currentTheme == null || theme.Guid.equals(guid)) currentTheme = theme;
            if (theme.Guid.equals(guid)) break;
        }
    }

    public MetadataTheme getCurrentTheme() {
        // With no configured themes, init leaves currentTheme null, so this returns null and runs
        // init again on each call.
        if (currentTheme == null) init();
        return currentTheme;
    }

    /** The dark theme is the one the settings name DefaultThemeDarkGuid. */
    public boolean isDarkTheme() {
        return getCurrentTheme().Guid.equals(context.metadata.MetadataSetting.DefaultThemeDarkGuid);
    }

    public ColorUtils.ThemeStyle getThemeStyle() {
        return isDarkTheme() ? ColorUtils.ThemeStyle.Dark : ColorUtils.ThemeStyle.Light;
    }

    /** Puts the light or dark colours over the activity's theme (before its super.onCreate). */
    public void applyTheme(Activity activity) {
        activity.getTheme().applyStyle(isDarkTheme() ? com.jimtechss.R.style.ThemeOverlay_Styled_Dark
                : com.jimtechss.R.style.ThemeOverlay_Styled_Light, true);
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour names, and throws
     * IllegalArgumentException on anything else.
     */
    public int getAccentColor() { return Color.parseColor(getCurrentTheme().TabHighlightColor); }
    public int getPrimaryColor() { return Color.parseColor(getCurrentTheme().StatusPrimaryColor); }
    public int getSecondaryColor() { return Color.parseColor(getCurrentTheme().StatusSecondaryColor); }
    public int getButtonColor() { return Color.parseColor(getCurrentTheme().ButtonColor); }
    public int getGroupBarColor() { return Color.parseColor(getCurrentTheme().ActionBarBgColor); }
}
