package helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import core.AppPrefs;

/**
 * Applies the display language stored with AppPrefs.setDisplayLanguage; with none stored, the system language.
 */
public class LocaleHelper {

    private static Locale getDisplayLocale(Context context) {
        String code = new AppPrefs(context).getDisplayLanguage();
        return TextUtils.isEmpty(code) ? Resources.getSystem().getConfiguration().getLocales().get(0) : Locale.forLanguageTag(code.replace('_', '-'));
    }

    /** The base context to attach, with the display language applied to its resources. */
    public static Context wrap(Context context) {
        applyLocale(context);
        return context;
    }

    /** Puts the display language into the resources of this activity or application. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Locale locale = getDisplayLocale(context);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The value of an Accept-Language header: the display language, else the system's. */
    public static String getAcceptLanguage(Context context) {
        return getDisplayLocale(context).toLanguageTag();
    }

    /** The locale of a language code, null when there is none ("und" = undetermined). */
    public static Locale getLocale(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode) || "und".equals(languageCode)) return null;
        return Locale.forLanguageTag(languageCode);
    }
}
