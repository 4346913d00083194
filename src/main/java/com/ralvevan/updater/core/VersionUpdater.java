/*
 * Schedules and runs checks of a remote JSON version file, and opens UpdatePromptActivity when the
 * server's version is newer than the installed one. startListenUpdate posts a repeating Runnable
 * on a Handler, and the shared updateChecked flag limits it to one successful check during hour 0
 * of each day. checkImmediately runs a check at once. UpdateCheckTask fetches the response off the
 * main thread. In onPostExecute it compares versions and passes the version, link, changelog and
 * minimum version to the prompt as intent extras.
 */
package com.ralvevan.updater.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralvevan.updater.core.util.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdater {
    private final Activity mActivity;
    private final PackageManager mPM;
    /**
     * Set once a response has been parsed, and cleared by the runnable on any tick outside hour 0,
     * so a successful midnight check is not repeated until the next day.
     */
    private Boolean updateChecked = false;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the constructor must
     * run on a thread that has one, normally the main thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable checkRunnable;
    private long iInterval;

    public VersionUpdater(Activity activity) {
        mActivity = activity;
        mPM = activity.getPackageManager();
    }

    public void checkImmediately() {
        checkUpdateAvailable();
    }

    public void checkUpdateAvailable() {
        Log.d("assert", "Checking server if update available");
        UpdateCheckTask updateCheckTask = new UpdateCheckTask();
        updateCheckTask.execute();
    }

    public void startListenUpdate(long interval) {
        iInterval = interval;  // Interval in milliseconds
        // For example, with an interval of 600000 ms, ticks come every ten minutes. The first tick
        // after midnight starts a check, and later hour-0 ticks skip once a response has parsed.
        // The first tick after 1:00 resets the flag. If the response is empty or fails to parse,
        // each hour-0 tick tries again.
        checkRunnable = new Runnable() {
            @Override
            public void run() {

                // Check once during the midnight hour
                Calendar mCalendar = Calendar.getInstance();
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                if (hour == 0) {
                    if (!updateChecked) {
                        Log.d("assert", "Checking if update available each " + iInterval);
                        checkUpdateAvailable();

                    }
                } else {
                    updateChecked = false;
                }

                // Schedule the next update check
                mHandler.postDelayed(this, iInterval);
            }
        };

        // Start the first update check
        mHandler.postDelayed(checkRunnable, iInterval);
    }

    public void stopListenUpdate() {
        mHandler.removeCallbacks(checkRunnable);
    }

    private class UpdateCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                StringBuilder result = new StringBuilder();
                // A non-200 status returns an empty string and an exception returns null, and
                // onPostExecute treats both as no update.
                URL requestUrl = new URL(UrlUtils.getUpdateCheckURL());
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                    reader.close();
                }
                connection.disconnect();
                return result.toString();
            } catch (Exception e) {
                return null;
            }
        }

        public void onBackPressed() {
            System.exit(1);
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            if (TextUtils.isEmpty(jsonResponse)) {
                return;
            }
            try {
                // This method will be executed on the main thread, so you can update the UI here
                JSONObject json = new JSONObject(jsonResponse);
                int versionApi = json.getInt("version");
                int versionManual = json.getInt("Burnt-version");
                String changelog = json.getString("changelog");
                String link = json.getString("link");
                // Get the installed version code
                String packageName = mActivity.getApplicationContext().getPackageName();
                // Used only when the package lookup fails.
                int installed_version = 2;
                try {
                    installed_version = mPM.getPackageInfo(packageName, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The prompt opens only for a strictly newer server version; the burnt version is
                // passed on so the prompt can decide whether the update is forced.
                if (installed_version < versionApi) {
                    Intent intent = new Intent(mActivity, UpdatePromptActivity.class);
                    intent.putExtra("current_version", installed_version);
                    intent.putExtra("new_version", versionApi);
                    intent.putExtra("download_link", link);
                    intent.putExtra("change_log", changelog);
                    intent.putExtra("burnt_version", versionManual);

                    mActivity.startActivity(intent);
                }
                updateChecked = true;
            } catch (JSONException e) {
                // Malformed response is ignored
            }
        }

    }
}
