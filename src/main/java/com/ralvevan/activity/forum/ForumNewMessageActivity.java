/*
 * Composes a forum message to one or more usernames with a subject and body, sends it through the
 * forum client on a background task, and keeps an unsent draft in the app's data cache. onCreate
 * reads the module id and optional recipient and subject from the intent extras, builds the draft
 * key, offers to restore a cached draft, then prefills the fields. The send button in the menu's
 * action view checks all three fields and starts SendMessageTask, which shows a progress dialog,
 * sends off the main thread, and finishes the screen with result code 1 on success. Leaving with
 * text in the subject or body prompts to discard, save or stay.
 */
package com.ralvevan.activity.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.ralvevan.view.FButton;
import com.jimtechss.R;

import base.BaseActivity;

import model.ModuleInfo;

import util.ColorUtils;
import util.ErrorLogger;

import api.ResetResult;

import cache.Cache;

import task.BackgroundTask;

public class ForumNewMessageActivity extends BaseActivity {
    // -----CLASSES-----
    // Draft data
    public class DraftData {
        public String usernames;
        public String subject;
        public String content;
        public DraftData(String usernames, String subject, String content) {
            this.usernames = usernames;
            this.subject = subject;
            this.content = content;
        }
    }
    // Sends the message in the background
    public class SendMessageTask extends BackgroundTask<Void, Void, Void> {
        /**
         * Filled by the worker; it stays null if sendMessage throws, because that exception is
         * swallowed, and onPostExecute then treats the send as failed.
         */
        public ResetResult.Response result;

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                String content = contentInput.getText().toString();
                // Input texts are read at send time, so edits made while the progress dialog is up
                // can still reach the request.
                result = appContext.forumClient.sendMessage(moduleId, usernamesInput.getText().toString(), subjectInput.getText().toString(), content, null, null);
            }
            catch (Exception ex) {
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public void onPostExecute(Void result) {
            // Success hands result code 1 back to the calling activity and closes this screen.
            if (this.result != null && this.result.success) {
                setResult(1);
                finish();
            }
            else {
                String msg = getString(R.string.standard_error_message);
                // A server message is appended after a space: with a message "Unknown user" the
                // toast reads the standard error text followed by " Unknown user"; null or empty
                // messages leave the standard text alone.
                if (this.result != null && this.result.message != null && this.result.message.length() > 0)
                    msg += " " + this.result.message;
                Toast.makeText(ForumNewMessageActivity.this, msg, Toast.LENGTH_LONG).show();
            }
            // Runs on both branches, so the spinner is always removed once the task completes.
            dismissProgress();
        }
    }

    // ------DECLARATIONS------
    public ApplicationContext appContext;
    // general
    public Module module;
    public long moduleId;
    public String subject;
    public String userName;
    public String draftKey;
    public TextInputEditText subjectInput;
    public TextInputEditText contentInput;
    public TextInputEditText usernamesInput;
    public ModuleInfo forumInfo;
    public ProgressDialog progressDialog;


    // -----START OF METHODS-----
    // Dismisses the progress dialog
    public final void dismissProgress() {
        try {
            // Null when showProgress never ran or failed before assigning the dialog.
            if (progressDialog != null) progressDialog.dismiss();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void applyActionBarTitle() {
        try {
            SpannableString spanString = new SpannableString(getString(R.string.new_message));
            // The title is tinted with the contrast color of the theme's action bar background, so
            // it stays readable on any theme color.
            spanString.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(spanString);
        }
        catch (Exception ex) {
            // Exceptions without a message are dropped without logging.
            if (ex.getMessage() != null) ErrorLogger.log(ex);
        }
    }

    public final void showProgress() {
        try {
            // Each call builds a new dialog and replaces the reference, so dismissProgress only
            // reaches the latest one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back can cancel the dialog but touches outside cannot; cancelling only hides the
            // spinner and does not stop the running task.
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
    public void onBackPressed() {
        // Only subject and body decide the prompt; text in the recipients field alone exits
        // without asking.
        if (contentInput.getText().length() > 0 || subjectInput.getText().length() > 0) {
            new MaterialAlertDialogBuilder(ForumNewMessageActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getString(R.string.leave_prompt))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Discard also deletes any draft saved earlier under this key, so it
                            // is not offered next time.
                            appContext.dataCache.storage.remove(draftKey);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setNeutralButton(getString(R.string.save), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saved drafts expire after one month of cache time.
                            appContext.dataCache.storage.put(draftKey, new DraftData(usernamesInput.getText().toString(),
                                    subjectInput.getText().toString(),
                                    contentInput.getText().toString()),
                                    Cache.Expiry.ONE_MONTH.getDuration(), true, false);
                            finish();
                        }
                    })
                    .show();

        }
        else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            getSupportActionBar().setElevation(0f);
            setContentView(R.layout.forum_message_new);
            appContext = (ApplicationContext)getApplicationContext();

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0f);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // A white contrast color means a dark bar, so the light arrow is used; right-to-left
            // layouts get the right-pointing arrow as the up indicator.
            if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE)
                if (appContext.isRtl())
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                else
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            else
                if (appContext.isRtl())
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                else
                    actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);

            this.applyThemeColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor));

            // Without extras this throws, and the outer catch logs it, leaving the rest of
            // onCreate undone, including field lookup and the draft key.
            Bundle bundle = getIntent().getExtras();
            // Bundle.getLong returns 0 when the key is missing.
            moduleId = bundle.getLong("ARG_MODULE_ID");
            module = appContext.dbManager.getModule(moduleId);

            userName = bundle.getString("ARG_USER_NAME");

            if (bundle.containsKey("ARG_SUBJECT"))
                subject = bundle.getString("ARG_SUBJECT");

            forumInfo = appContext.forumClient.getModuleInfo(moduleId);

            subjectInput = (TextInputEditText) findViewById(R.id.editsubject);
            contentInput = (TextInputEditText) findViewById(R.id.editcontent);
            usernamesInput = (TextInputEditText) findViewById(R.id.editusernames);

            applyActionBarTitle();

            //Load/Restore draft if needed
            if (userName == null) {
                // Drafts are kept per module and, when present, per recipient: module 42 gives
                // "CACHE_NEW_MESSAGE_DRAFT_42", and with user "bob" the key becomes
                // "CACHE_NEW_MESSAGE_DRAFT_42_bob".
                draftKey = "CACHE_NEW_MESSAGE_DRAFT_" + moduleId;
            } else {
                draftKey = "CACHE_NEW_MESSAGE_DRAFT_" + moduleId + "_" + userName;
            }

            // The dialog does not block; the prefill below runs at once, and choosing Yes later
            // overwrites the prefilled recipient and subject with the draft's values.
            final DraftData draft = (DraftData) appContext.dataCache.storage.get(draftKey, DraftData.class);
            if (draft != null) {
                new MaterialAlertDialogBuilder(ForumNewMessageActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.darft_prompt))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                usernamesInput.setText(draft.usernames);
                                subjectInput.setText(draft.subject);
                                contentInput.setText(draft.content);
                            }
                        })
                        .setNegativeButton(R.string.start_new, null)
                        .show();
            }

            if (!TextUtils.isEmpty(userName))
                usernamesInput.setText(userName);

            if (!TextUtils.isEmpty(subject))
                subjectInput.setText(subject);

            // Focus goes to the first field the extras did not fill: both given gives the body,
            // only a subject gives recipients, only a user gives the subject; with neither, the
            // layout's default focus stays.
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(subject))
                contentInput.requestFocus();
            else if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(subject))
                usernamesInput.requestFocus();
            else if (!TextUtils.isEmpty(userName) && TextUtils.isEmpty(subject))
                subjectInput.requestFocus();

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_new_message_option_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_submit);
        View actionView = menuItem.getActionView();
        // The send control is a custom button inside the item's action view, so taps reach this
        // listener and not onOptionsItemSelected.
        FButton button = (FButton) actionView.findViewById(R.id.menu_send_button);
        button.setButtonColor(appContext.themeManager.getButtonColor());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validate required fields and reset errors.

                boolean error = false;

                // Each field is checked on its own, so every empty field shows its error in one
                // pass; whitespace-only text counts as empty, and errors left from an earlier
                // attempt are cleared on fields that are now valid.
                if (subjectInput.getText().toString().trim().equals("")) {
                    subjectInput.setError(getString(R.string.required));
                    error = true;
                } else
                    subjectInput.setError(null);

                if (usernamesInput.getText().toString().trim().equals("")) {
                    usernamesInput.setError(getString(R.string.required));
                    error = true;
                } else
                    usernamesInput.setError(null);

                String content = contentInput.getText().toString();
                if (content.trim().equals("")) {
                    contentInput.setError(getString(R.string.required));
                    error = true;
                } else
                    contentInput.setError(null);

                if (!error) {
                    // Hides the keyboard from the subject and body windows and drops their focus
                    // before the progress dialog appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(subjectInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                    subjectInput.clearFocus();
                    contentInput.clearFocus();

                    // A task instance runs once, so each valid tap creates a new one.
                    SendMessageTask task = new SendMessageTask();
                    task.execute();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // Home goes through onBackPressed, so typed text gets the draft prompt.
            onBackPressed();
        }

        // The superclass still sees the home item after the prompt has been shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // No items are changed here; the menu is left as inflated.
        return super.onPrepareOptionsMenu(menu);

    }
}
