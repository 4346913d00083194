/*
 * Requests a forum password reset for one module. onCreate styles the action bar, reads
 * ARG_MODULE_ID, loads the module and its ModuleInfo, and wires the reset button. A click checks
 * that the username is not blank, hides the keyboard and runs a PasswordResetTask. The task shows
 * the shared progress dialog and calls forumClient.resetPassword in doInBackground. In
 * onPostExecute it either toasts success and finishes with the module id as the result code, or
 * toasts the server's error text, falling back to a standard message.
 */
package com.ralvevan.activity.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.jimtechss.R;

import base.BaseActivity;

import model.ModuleInfo;

import util.ColorUtils;
import util.ErrorLogger;

import api.ResetResult;

import task.BackgroundTask;

public class ForumForgetPasswordActivity extends BaseActivity {
    public ApplicationContext appContext;

    public long moduleId;

    public Module module;
    public ModuleInfo moduleInfo;

    public EditText usernameField;

    public Button resetButton;

    /**
     * Replaced by each showProgressDialog call, so dismissProgressDialog closes only the latest
     * dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Shows an indeterminate spinner that Back can cancel but a touch outside cannot; a failure to
     * show is logged, not thrown.
     */
    public final void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.progress_title));

            progressDialog.show();
        } catch(Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The null check covers a dismiss before any dialog was shown.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            appContext = ((ApplicationContext) getApplicationContext());

            super.onCreate(savedInstanceState);

            // set main layout
            setContentView(R.layout.forum_forget_password);

            ActionBar bar = getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setElevation(0);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(true);

            // A white contrast color selects the light up-arrow drawables, otherwise the dark
            // ones, with right-pointing arrows for right-to-left layouts.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            } else {
                if (appContext.isRtl())
                    bar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    bar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
            }

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            // getLong returns 0 when the extra is absent. If the intent carries no extras at all,
            // the exception lands in the catch and the button is never wired.
            this.moduleId = getIntent().getExtras().getLong("ARG_MODULE_ID");
            this.module = appContext.dbManager.getModule(moduleId);
            this.moduleInfo = appContext.forumClient.getModuleInfo(moduleId);

            usernameField = (EditText) findViewById(R.id.username);

            resetButton = (Button) findViewById(R.id.reset);
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int localErrors = 0;
                    // trim() makes a whitespace-only name count as empty and show the required
                    // error.
                    if (usernameField.getText().toString().trim().equals("")) {
                        usernameField.setError(getString(R.string.required));
                        localErrors++;
                    } else {
                        // Clears an error left by an earlier empty submit.
                        usernameField.setError(null);
                    }

                    // With a single field localErrors is 0 or 1, and the task starts only at 0.
                    if (localErrors==0) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usernameField.getWindowToken(), 0);

                        usernameField.clearFocus();

                        PasswordResetTask task = new PasswordResetTask();
                        task.execute();
                    }
                }
            });

            setTitle(R.string.forget_password);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Inflates forum_sign_in_option_menu and then defers to the superclass for the return value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.forum_sign_in_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home finishes the activity when the fragment back stack is empty and otherwise acts as Back;
     * the superclass result is returned either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            switch (menuItem.getItemId()) {
                case android.R.id.home: {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inner task that reads the outer activity's moduleId and usernameField and uses its dialog
     * helpers.
     */
    public class PasswordResetTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Stays null until doInBackground assigns it.
         */
        public ResetResult.Result result;

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public void onProgressUpdate(Void... progress) {
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The username is sent as typed, not trimmed, so "  name" goes out with its two
            // leading spaces.
            result = appContext.forumClient.resetPassword(moduleId, usernameField.getText().toString());
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Success needs both a non-null result and its success flag; a null result from
            // resetPassword is treated as failure.
            if (this.result != null && this.result.success) {
                Toast.makeText(ForumForgetPasswordActivity.this, getString(R.string.reset_success), Toast.LENGTH_LONG).show();

                // The cast keeps the low 32 bits of the long id. For example, 7 stays 7, and
                // 4294967303 (2^32 + 7) also becomes 7.
                setResult((int) moduleId);

                ForumForgetPasswordActivity.this.finish();
            } else {
                String msg = getString(R.string.standard_error_message);

                // The server's message replaces the standard text only when it is present and
                // non-empty.
                if(this.result!=null && this.result.errorMessage!=null && this.result.errorMessage.length()>0)
                    msg = this.result.errorMessage;

                Toast.makeText(ForumForgetPasswordActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            // Runs on both paths, after the toast.
            dismissProgressDialog();
        }
    }
}
