/*
 * Shows an update dialog whose contents come from the launching intent. onCreate binds the views
 * by resource name, reads the version numbers, download link and changelog extras, and passes them
 * to handleUpdateInfo, which decides what the dialog shows. When the installed version is behind,
 * the accept button opens the download link with an ACTION_VIEW intent. When it is not behind, the
 * activity finishes itself. The back key and touches outside the window do not close the dialog.
 * UpdateCheckTask fetches update data over HTTP and feeds it to handleUpdateInfo.
 */
package com.ralvevan.updater.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvevan.updater.core.util.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePromptActivity extends Activity {
    private static final String TAG = "UpdatePromptActivity";
    Button btnAcceptUpdate;
    Button btnNotNow;
    private int curVersion;
    private int newVersion;
    TextView tvAvailableTip;
    TextView tvChangeLog;

    TextView tvCurrentVersion;
    TextView tvNewVersion;
    private String tip = "";
    private String mNewPkgLink;
    private String mChangeLog;
    /**
     * Minimum supported version from the extras: an installed version at or below it gets the
     * forced prompt, with Not now hidden.
     */
    private int burntVersion;

    private void checkUpdateAvailable() {
        UpdateCheckTask updateCheckTask = new UpdateCheckTask();
        updateCheckTask.execute();
    }

    /**
     * Fills the version and changelog views, then picks a case by comparing installed_version with
     * latestVersion and burntVersion. For example, latest 5, burnt 3 and installed 3 shows the
     * accept button and the must-update tip, and hides Not now. With burnt 2, the same install
     * gets the optional tip and keeps Not now. Installed 5 or 6 finishes the activity at once.
     */
    private void handleUpdateInfo(final int latestVersion, final int burntVersion, final int installed_version, final String link, final String changelog) {
        setNewVersion(latestVersion + "");
        setCurrentVersion(installed_version + "");
        tvChangeLog.setText(changelog);

        if (installed_version < latestVersion) {
            // Stored so the accept button's click handler can open it later.
            setNewPkgLink(link);
            btnAcceptUpdate.setVisibility(View.VISIBLE);
            btnAcceptUpdate.requestFocus();
            if (installed_version <= burntVersion) {
                String tipInfo = "Your version is to old please update to continue to use the app.";
                setTip(tipInfo);
                // Hiding this button, together with the empty onBackPressed, leaves the user no
                // control in the dialog to skip the update.
                btnNotNow.setVisibility(View.GONE);
            } else
                setTip("An update to the latest version is available now.");

        } else if (installed_version == latestVersion) {
            finish();
        } else if (installed_version > latestVersion) {
            finish();
        } else {
            setTip("Checking failed.");
            setUpgradeDisabled();
        }
    }

    
    /**
     * Left empty so the back key cannot close the prompt.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a touch outside the dialog window from finishing the activity.
        setFinishOnTouchOutside(false);
        // The layout and every view are looked up by name at runtime through getIdentifier, so
        // these resources must exist under exactly these names in the package that runs this
        // activity.
        setContentView(getResources().getIdentifier("activity_sashko_update_prompt", "layout", getPackageName()));

        tvCurrentVersion = (TextView) findViewById(getResources().getIdentifier("sashko_current_version", "id", getPackageName()));
        tvNewVersion = (TextView) findViewById(getResources().getIdentifier("sashko_new_version", "id", getPackageName()));
        tvChangeLog = (TextView) findViewById(getResources().getIdentifier("sashko_changeLog", "id", getPackageName()));
        tvAvailableTip = (TextView) findViewById(getResources().getIdentifier("sashko_tip_available", "id", getPackageName()));

        btnAcceptUpdate = (Button) findViewById(getResources().getIdentifier("sashko_btn_accept_update", "id", getPackageName()));
        btnNotNow = (Button) findViewById(getResources().getIdentifier("sashko_btn_not_now", "id", getPackageName()));

        btnAcceptUpdate.setOnClickListener(v -> {
            // Does nothing when no link was supplied; otherwise the link goes to whichever app
            // handles ACTION_VIEW for that URI.
            if (!TextUtils.isEmpty(mNewPkgLink)) {
                Intent updateApkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mNewPkgLink));
                startActivity(updateApkIntent);
            }

        });

        btnNotNow.setOnClickListener(v -> {
            finish();
        });

        Intent intent = getIntent();
        // Missing int extras default to 0 and missing string extras to null, so an intent without
        // new_version still passes the check below.
        newVersion = intent.getIntExtra("new_version", 0);
        if (newVersion >= 0) {
            curVersion = intent.getIntExtra("current_version", 0);
            burntVersion = intent.getIntExtra("burnt_version", 0);
            mNewPkgLink = intent.getStringExtra("download_link");
            mChangeLog = intent.getStringExtra("change_log");
            handleUpdateInfo(newVersion, burntVersion, curVersion, mNewPkgLink, mChangeLog);

        }

    }

    /**
     * The setters write text only when the view was found, so a missing view is skipped instead of
     * throwing.
     */
    public void setCurrentVersion(String version) {
        if (tvCurrentVersion != null) {
            tvCurrentVersion.setText(version);
        }
    }

    public void setNewPkgLink(String link) {
        mNewPkgLink = link;
    }


    public void setNewVersion(String version) {
        if (tvNewVersion != null) {
            tvNewVersion.setText(version);
        }
    }


    public void setTip(String tip) {
        if (tvAvailableTip != null) {
            tvAvailableTip.setText(tip);
        }
    }

    /**
     * Unlike the setters above, this assumes btnAcceptUpdate was found in the layout.
     */
    public void setUpgradeDisabled() {
        btnAcceptUpdate.setVisibility(View.GONE);
    }


    /**
     * Downloads the update-check response on a background thread and handles the result on the
     * main thread.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // The body is rebuilt line by line with a newline after each line. A non-200
                // status leaves it empty, and any exception returns null.
                StringBuilder result = new StringBuilder();

                URL requestUrl = new URL(UrlUtils.getUpdateCheckURL());
                HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line).append("\n");
                    }
                } else {
                    setTip("Checking failed.");
                }

                return result.toString();

            } catch (Exception e) {
                Log.e("assert", e.getMessage());
                return null;
            }

        }

        public void onBackPressed() {
        }

        @Override
        protected void onPostExecute(String jsonResponse) {

            try {
                // An empty or null body closes the dialog. A body that is not valid JSON, or lacks
                // one of the keys, sets the failure tip and hides the accept button.
                if (!TextUtils.isEmpty(jsonResponse)) {
                    // This method will be executed on the main thread, so you can update the UI here
                    JSONObject json = new JSONObject(jsonResponse);

                    for (int i = 0; i < json.length(); i++) {

                        int versionApi = json.getInt("version");
                        int versionManual = json.getInt("Burnt-version");
                        // Fetched values are only read; the stored link and changelog are shown
                        json.getString("changelog");
                        json.getString("link");

                        handleUpdateInfo(versionApi, versionManual, 1, mNewPkgLink, mChangeLog);

                    }
                } else {
                    finish();

                }

            } catch (JSONException e) {
                setTip("Checking failed.");
                setUpgradeDisabled();
            }
        }

    }
}
