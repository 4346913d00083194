/*
 * Shows the user's settings from settings_preferences and routes every value through AppPrefsStore
 * to AppPrefs instead of shared preferences. The language list is built from the metadata
 * languages, headed by a system entry. The ringtone row opens the system picker, and onResume
 * refreshes its summary from the stored value. Changing auto update or its interval reschedules
 * the update alarm. Changing the display language applies the locale and recreates the activity.
 */
package fragments;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataLanguage;

import java.util.ArrayList;
import java.util.List;

import helper.LocaleHelper;

/**
 * The user's settings, read from and written to the app's preferences (AppPrefs). A change of the
 * auto update or its interval reschedules the update alarm; a change of the display language
 * applies it and rebuilds the screen.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    public ApplicationContext appContext;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        // The data store is set before the XML is loaded, so each preference takes its first value
        // from AppPrefs.
        getPreferenceManager().setPreferenceDataStore(new AppPrefsStore());
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);

        ListPreference language = findPreference("DisplayLanguage");
        List<CharSequence> names = new ArrayList<>();
        List<CharSequence> codes = new ArrayList<>();
        // The system entry comes first, with an empty value that putString stores as null.
        names.add(getString(R.string.settings_language_system));
        codes.add("");
        // Without metadata languages, only the system entry is offered.
        if (appContext.metadata.MetadataLanguages != null) {
            for (MetadataLanguage metadataLanguage : appContext.metadata.MetadataLanguages) {
                names.add(metadataLanguage.Name);
                codes.add(metadataLanguage.LocaleCode);
            }
        }
        language.setEntries(names.toArray(new CharSequence[0]));
        language.setEntryValues(codes.toArray(new CharSequence[0]));

        findPreference("Ringtone").setOnPreferenceClickListener(preference -> {
            // The picked ringtone comes back to SettingsActivity.onActivityResult, which stores it.
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            String current = appContext.appPrefs.getRingtone();
            // When nothing is stored, no current ringtone is marked. An empty value marks silent
            // through a null Uri, and any other value is parsed as the current ringtone's Uri.
            if (current != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current.isEmpty() ? null : Uri.parse(current));
            }
            // The picker is started from the activity, so the result with request code 1 reaches
            // the activity, not this fragment.
            requireActivity().startActivityForResult(intent, 1);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ringtone is stored by the activity when the picker returns.
        String ringtone = appContext.appPrefs.getRingtone();
        Preference preference = findPreference("Ringtone");
        // A null value means the default ringtone, an empty value means silent, and anything else
        // is a ringtone Uri.
        if (ringtone == null) {
            preference.setSummary(R.string.settings_ringtone_default);
        } else if (ringtone.isEmpty()) {
            preference.setSummary(R.string.settings_ringtone_silent);
        } else {
            Ringtone tone = RingtoneManager.getRingtone(requireContext(), Uri.parse(ringtone));
            // When the Uri no longer resolves to a ringtone, the raw Uri text is shown as the
            // summary.
            preference.setSummary(tone != null ? tone.getTitle(requireContext()) : ringtone);
        }
    }

    /** Maps each setting's key to its AppPrefs getter and setter. */
    public class AppPrefsStore extends PreferenceDataStore {

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            switch (key) {
                case "AutoUpdate":
                    return appContext.appPrefs.isAutoUpdateEnabled();
                case "WifiOnlyDownload":
                    return appContext.appPrefs.isWifiOnlyDownload();
                case "ShowNotifications":
                    return appContext.appPrefs.isShowNotifications();
                default:
                    // Keys not handled here get the preference's own default.
                    return defValue;
            }
        }

        @Override
        public void putBoolean(String key, boolean value) {
            switch (key) {
                case "AutoUpdate":
                    appContext.appPrefs.setAutoUpdateEnabled(value);
                    // The alarm is rescheduled after the new value is stored, so it sees that
                    // value.
                    appContext.scheduleUpdateAlarm();
                    break;
                case "WifiOnlyDownload":
                    appContext.appPrefs.setWifiOnlyDownload(value);
                    break;
                case "ShowNotifications":
                    appContext.appPrefs.setShowNotifications(value);
                    break;
            }
        }

        @Override
        public String getString(String key, String defValue) {
            switch (key) {
                case "UpdateInterval":
                    // The interval is stored as an int but exposed as text, because list values
                    // are strings; putString parses it back, turning "30" into 30.
                    return String.valueOf(appContext.appPrefs.getUpdateInterval());
                case "DisplayLanguage":
                    String code = appContext.appPrefs.getDisplayLanguage();
                    // A null language becomes an empty value, which selects the system entry.
                    return code == null ? "" : code;
                default:
                    return defValue;
            }
        }

        @Override
        public void putString(String key, String value) {
            switch (key) {
                case "UpdateInterval":
                    // parseInt throws on any value that is not a number, so the interval's entry
                    // values must all be numbers.
                    appContext.appPrefs.setUpdateInterval(Integer.parseInt(value));
                    appContext.scheduleUpdateAlarm();
                    break;
                case "DisplayLanguage":
                    // The system entry's empty value is stored as null, and LocaleHelper then
                    // falls back to the system language.
                    appContext.appPrefs.setDisplayLanguage(TextUtils.isEmpty(value) ? null : value);
                    LocaleHelper.applyLocale(appContext);
                    // recreate rebuilds the activity so its text reloads in the newly applied
                    // language.
                    requireActivity().recreate();
                    break;
            }
        }
    }
}
