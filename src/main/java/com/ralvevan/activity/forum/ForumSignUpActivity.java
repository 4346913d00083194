/*
 * Collects a username, email and password for one forum module and registers the account through
 * the application's forum client. onCreate reads the module id from the launching intent, loads
 * the module and its forum info, and wires the sign-up button. The button's listener validates all
 * four fields and starts a SignUpTask only when none fails. The task shows the progress dialog,
 * calls signUp in doInBackground, and on success saves the email and password against the forum
 * info and finishes with the module id as the result code; on failure it shows the server message
 * or a generic one. The progressDialog field is the state shared by the show and dismiss helpers.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.jimtechss.R;

import model.ForumModuleInfo;

import api.ResetResult;

import base.BaseActivity;

import task.BackgroundTask;

import util.ColorUtils;
import util.ErrorLogger;

public class ForumSignUpActivity extends BaseActivity {
    public ApplicationContext appContext;
    public long moduleId;
    public Module module;
    /**
     * Forum info for the module, looked up in onCreate and used as the key when credentials are
     * saved after a successful sign-up.
     */
    public ForumModuleInfo account;
    /**
     * Assigned by showProgressDialog and read by dismissProgressDialog; it stays null until the
     * first show, which the null check in dismiss covers.
     */
    public ProgressDialog progressDialog;
    public EditText usernameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText passwordConfirmInput;
    public Button signUpButton;

    /**
     * Called from onPostExecute on both the success and failure paths; any exception from dismiss
     * is logged rather than rethrown, so the post-execute step still completes.
     */
    public final void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    public final void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(ForumSignUpActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The Back key can cancel the dialog but a touch outside cannot; cancelling only hides
            // the spinner and does not stop the running task.
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.progress_title));
            progressDialog.show();
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The application object must be an ApplicationContext or this cast throws into the
            // catch below, leaving the screen without content or listeners.
            appContext = (ApplicationContext) getApplicationContext();

            setContentView(R.layout.forum_sign_up);

            androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setElevation(0);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);

            // Light arrow when the bar's contrast color is white, mirrored for RTL layouts
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (appContext.isRtl()) {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                } else {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            } else {
                if (appContext.isRtl()) {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                } else {
                    supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }

            applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            Bundle extras = getIntent().getExtras();
            // A missing key reads as 0; an intent with no extras makes extras null, so this call
            // throws and nothing after it, including the button listener, is set up.
            moduleId = extras.getLong("ARG_MODULE_ID");

            module = appContext.dbManager.getModule(moduleId);
            account = appContext.forumClient.getForumModuleInfo(moduleId);

            usernameInput = (EditText) findViewById(R.id.username);
            emailInput = (EditText) findViewById(R.id.email);
            passwordInput = (EditText) findViewById(R.id.password);
            passwordConfirmInput = (EditText) findViewById(R.id.password_confirm);
            signUpButton = (Button) findViewById(R.id.sign_up);
            signUpButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every field is checked even after one fails, so all the errors show at once.
                    boolean hasErrors = false;

                    // Whitespace-only input counts as empty, e.g. "   " trims to "" and is marked
                    // required.
                    if (usernameInput.getText().toString().trim().equals("")) {
                        hasErrors = true;
                        usernameInput.setError(getString(R.string.required));
                    } else {
                        usernameInput.setError(null);
                    }

                    if (emailInput.getText().toString().trim().equals("")) {
                        hasErrors = true;
                        emailInput.setError(getString(R.string.required));
                    } else {
                        emailInput.setError(null);
                    }

                    if (passwordInput.getText().toString().trim().equals("")) {
                        hasErrors = true;
                        passwordInput.setError(getString(R.string.required));
                    } else {
                        passwordInput.setError(null);
                    }

                    if (passwordConfirmInput.getText().toString().trim().equals("")) {
                        hasErrors = true;
                        passwordConfirmInput.setError(getString(R.string.required));
                    } else {
                        passwordConfirmInput.setError(null);
                    }

                    // A password mismatch always blocks the sign-up
                    if (!passwordInput.getText().toString().equals(passwordConfirmInput.getText().toString())) {
                        // The comparison uses the raw text, so "abc" and "abc " count as a
                        // mismatch even though both pass the trimmed empty checks.
                        hasErrors = true;
                        passwordConfirmInput.setError(getString(R.string.password_not_match));
                    } else if (!passwordConfirmInput.getText().toString().trim().equals("")) {
                        passwordConfirmInput.setError(null);
                    }

                    if (!hasErrors) {
                        // Hides the keyboard and drops focus from each field before the task and
                        // its dialog start.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(passwordConfirmInput.getWindowToken(), 0);
                        usernameInput.clearFocus();
                        emailInput.clearFocus();
                        passwordInput.clearFocus();
                        passwordConfirmInput.clearFocus();

                        // Each valid click creates and starts its own task.
                        SignUpTask signUpTask = new SignUpTask();
                        signUpTask.execute();
                    }
                }
            });

            setTitle(R.string.sign_up);

        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    public class SignUpTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute; null is treated as a failure and
         * produces the generic message.
         */
        public ResetResult.Response result;

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Reads the field contents when this step runs and sends them untrimmed, because
            // trimming was applied only for the empty checks.
            result = appContext.forumClient.signUp(moduleId,
                    usernameInput.getText().toString(),
                    emailInput.getText().toString(),
                    passwordInput.getText().toString());

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (this.result != null && this.result.success) {
                // Credentials are stored only after a confirmed success, keyed by the module's
                // forum info.
                appContext.appPrefs.saveEmail(account, emailInput.getText().toString());
                appContext.appPrefs.savePassword(account, passwordInput.getText().toString());

                Toast.makeText(ForumSignUpActivity.this, getString(R.string.sign_up_success), Toast.LENGTH_LONG).show();
                // The module id, cast to int, becomes the result code for the caller; a value
                // beyond the int range wraps, e.g. 4294967301 (2^32 + 5) becomes 5.
                setResult((int) moduleId);

                ForumSignUpActivity.this.finish();
            } else {
                // The generic message is used when the response is null or carries a null or empty
                // message.
                String errorMessage = getString(R.string.standard_error_message);
                if (this.result != null) {
                    if (this.result.message != null && this.result.message.length() > 0) {
                        errorMessage = this.result.message;
                    }
                }

                Toast.makeText(ForumSignUpActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            // Dismissal comes last on both paths, after finish() on success.
            dismissProgressDialog();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Reuses the forum sign-in option menu resource; among selected items, only Home is
        // handled below.
        inflater.inflate(R.menu.forum_sign_in_option_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Home finishes the activity when the fragment back stack is empty; otherwise it
                // acts like Back and pops one entry.
                int backStackEntries = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackEntries == 0) {
                    finish();
                } else {
                    onBackPressed();
                }
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        // The superclass handler still runs after finish() or onBackPressed().
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
