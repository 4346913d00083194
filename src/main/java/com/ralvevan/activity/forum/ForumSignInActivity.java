/*
 * Signs a user in to a forum module with an email and password. onCreate themes the action bar,
 * loads the module and its account info, and hides the forgotten-password link unless the account
 * settings enable it. It also wires the sign-in button to require both fields to be non-blank
 * before starting a SignInTask. The task shows a spinner and calls forumClient.signIn. On success
 * it saves the credentials and finishes with the module id as the result code; on failure it shows
 * a toast with the server message or a generic error. The task reads account, moduleId and both
 * EditTexts, so onCreate must have set them first.
 */
package com.ralvevan.activity.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvevan.context.ApplicationContext;
import com.jimtechss.R;

import base.BaseActivity;

import model.ModuleInfo;

import util.ColorUtils;
import util.ErrorLogger;

import api.ResetResult;

import task.BackgroundTask;

public class ForumSignInActivity extends BaseActivity {
    public Button   signInButton;
    public EditText emailField;
    public EditText passwordField;
    public TextView forgetPasswordView;

    /**
     * Holds the most recent dialog so dismissProgressDialog can close it; each showProgressDialog
     * call replaces it.
     */
    public ProgressDialog progressDialog;

    public ApplicationContext applicationContext;

    /**
     * Obtained from forumClient.getAccount; its settings decide whether the forgotten-password
     * link shows, and it is the key the credentials are saved under.
     */
    public ModuleInfo account;

    public com.ralvevan.data.Module module;

    public long moduleId;

    public class SignInTask extends BackgroundTask<Void,Void,Void> {
        /**
         * Stays null if getSignInResult returns nothing; onPostExecute treats null as a failure.
         */
        public ResetResult.Response result;
        // The fields as they were when sign-in was tapped; these are sent and then saved.
        public String email = emailField.getText().toString(), password = passwordField.getText().toString();

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Void doInBackground(Void... voids) {
            applicationContext.forumClient.signIn(
                    moduleId,
                    email,
                    password
            );
            // The outcome is read back from forumClient for this module rather than returned by
            // signIn.
            result = applicationContext.forumClient.getSignInResult(moduleId);

            return null;
        }

        @Override
        public void onProgressUpdate(Void... progress) { }

        @Override
        public void onPostExecute(Void response) {
            // Success needs a non-null result whose success flag is true; anything else takes the
            // error branch.
            if (result != null && result.success) {
                // The values saved are the ones that signed in, even if the fields changed since.
                applicationContext.appPrefs.saveEmail(
                        account,
                        email
                );
                applicationContext.appPrefs.savePassword(
                        account,
                        password
                );

                // The caller gets the module id as the result code; the int cast keeps only its
                // low 32 bits.
                setResult((int)moduleId);
                finish();
            } else {
                // Falls back to the generic text unless the result carries a non-empty message.
                // For example, a null result or a message of "" both show standard_error_message.
                String message = getString(R.string.standard_error_message);

                if (null != result) {
                    if (null != result.message && result.message.length() > 0) {
                        message = result.message;
                    }
                }

                Toast.makeText(
                        ForumSignInActivity.this,
                        message,
                        Toast.LENGTH_LONG
                ).show();
            }

            // Runs on both branches, so the spinner closes even after finish has been called.
            dismissProgressDialog();
        }
    }

    /**
     * Nothing is dismissed if no dialog was ever shown; exceptions from dismiss are logged and
     * swallowed.
     */
    public final void dismissProgressDialog() {
        try {
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Builds a new spinner dialog on each call; Back can cancel it, but a touch outside cannot.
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
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            applicationContext = (ApplicationContext)getApplicationContext();

            setContentView(R.layout.forum_sign_in);

            // Get a support ActionBar corresponding to this toolbar and enable the Up button
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                if (applicationContext.isRtl()) {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                }
                else {
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            }
            else {
                if (applicationContext.isRtl())
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }

            int backgroundColor = Color.parseColor(
                    applicationContext.themeManager.getCurrentTheme().ActionBarBgColor
            );

            applyThemeColor(backgroundColor);

            // Read module ID
            moduleId = getIntent().getExtras().getLong("ARG_MODULE_ID");

            // Get the module record for the moduleId
            module = applicationContext.dbManager.getModule(moduleId);

            account = applicationContext.forumClient.getAccount(moduleId);

            // Get the email and password fields
            emailField = (EditText)findViewById(R.id.email);
            passwordField = (EditText)findViewById(R.id.password);

            signInButton = (Button)findViewById(R.id.sign_in);
            forgetPasswordView = (TextView)findViewById(R.id.forget_password);

            // The link stays visible only when forgetPasswordEnabled is exactly "1"; null or any
            // other value hides it.
            if (account.settings.forgetPasswordEnabled != null && account.settings.forgetPasswordEnabled.equals("1")) {

            } else {
                forgetPasswordView.setVisibility(View.GONE);
            }

            // The anchor only gives the text link styling; the click is handled by the listener
            // below, not by the href.
            forgetPasswordView.setText(
                Html.fromHtml("<a href='#'>"+getString(R.string.forget_password)+"</a>")
            );

            forgetPasswordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(
                            applicationContext,
                            ForumForgetPasswordActivity.class
                    );

                    // The forgotten-password screen gets the same module id under the same key.
                    i.putExtra("ARG_MODULE_ID", moduleId);

                    startActivity(i);
                }
            });

            signInButton.setOnClickListener(new View.OnClickListener() {
                // Reset on each click. Both fields are always checked, so both errors can show at
                // once.
                boolean hasErrors;

                @Override
                public void onClick(View v) {
                    hasErrors = false;
                    // trim means spaces alone count as empty, but the task sends the untrimmed
                    // text, so "  a@b " is sent as typed.
                    if (emailField.getText().toString().trim().equals("")) {
                        emailField.setError(getString(R.string.required));
                        hasErrors = true;
                    } else {
                        emailField.setError(null);
                    }

                    if (passwordField.getText().toString().trim().equals("")) {
                        passwordField.setError(getString(R.string.required));
                        hasErrors = true;
                    } else {
                        passwordField.setError(null);
                    }

                    if (!hasErrors) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                INPUT_METHOD_SERVICE
                        );

                        // Hides the keyboard for both fields and clears their focus before the
                        // task starts.
                        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                        emailField.clearFocus();
                        passwordField.clearFocus();

                        SignInTask signInTask = new SignInTask();
                        signInTask.execute();
                    }
                }
            });

            // Set last, so an exception earlier in onCreate leaves the default title.
            setTitle(R.string.sign_in);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The menu items come from forum_sign_in_option_menu; only Up is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forum_sign_in_option_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // When getBackStackEntryCount() reports zero, Up closes the activity; otherwise it acts like Back.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finish();
                    } else {
                        onBackPressed();
                    }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }
}
