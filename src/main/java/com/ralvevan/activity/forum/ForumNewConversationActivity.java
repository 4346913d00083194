/*
 * Screen for writing a new forum conversation or a reply to an existing one, chosen by whether a
 * conversation id arrives in the intent extras. onCreate reads the extras, builds a cache key for
 * drafts, may start LoadQuoteTask to prefill the content, and offers to restore a saved
 * ConversationDraft. The send button validates the fields and starts NewConversationTask or
 * ReplyConversationTask. On success either task removes the cached draft, sets result 1 and
 * closes. Back and Up ask whether to discard or save typed text under the same key. The tasks read
 * the activity's fields and views and share one progress dialog through showProgressDialog and
 * dismissProgressDialog.
 */
package com.ralvevan.activity.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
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

public class ForumNewConversationActivity extends BaseActivity {

    /**
     * Gives access to the theme manager, database, forum client and data cache. It is set in
     * onCreate, so every later method and task depends on onCreate having reached that point.
     */
    public ApplicationContext applicationContext;
    /**
     * Holds only the dialog from the latest showProgressDialog call, so dismissProgressDialog
     * closes that one and no earlier one.
     */
    public ProgressDialog progressDialog;
    public ModuleInfo forumSettings;
    public long moduleId;
    public Module module;
    public TextInputEditText subjectInput;
    public TextInputEditText usernamesInput;
    public TextInputEditText contentInput;

    /**
     * Null means a new conversation. Any non-empty value puts the title, validation and send
     * button into reply mode.
     */
    public String conversationId;
    /**
     * Together with conversationId, a non-empty value starts the quote load and becomes part of
     * the reply draft key.
     */
    public String messageId;

    /**
     * A recipient passed in by the caller. When it is non-null it both prefills the recipients
     * field and selects the new-conversation draft key.
     */
    public String userName;

    /**
     * Fallback quote from the extras, used only when the server returns an empty quote body.
     */
    public String quotedText = null;
    /**
     * Quote text returned by the forum client; when non-empty it takes precedence over quotedText.
     */
    public String quoteBody = null;

    /**
     * Cache key built once in onCreate and reused for restoring, saving and removing the draft, so
     * all three act on the same entry.
     */
    public String draftKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every setup step shares one try, so an exception is logged and the activity stays open
        // with whatever was set before the failure.
        try {
            super.onCreate(savedInstanceState);

            getSupportActionBar().setElevation(0);
            setContentView(R.layout.forum_conversation_new);

            applicationContext = (ApplicationContext)getApplicationContext();
            final ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowHomeEnabled(true);

            // A white contrast color for the bar background selects the light arrow. RTL layouts
            // get the right-pointing arrow so Up points toward the start edge.
            int fontColor = ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor);
            if (fontColor == Color.WHITE) {
                if (applicationContext.isRtl()) {
                    ab.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                } else {
                    ab.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                }
            } else {
                if (applicationContext.isRtl()) {
                    ab.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                } else {
                    ab.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                }
            }

            applyThemeColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor));

            Bundle bundle = this.getIntent().getExtras();
            // getLong returns 0 when the extra is missing; the bundle itself must be non-null or
            // the catch below is reached.
            moduleId = bundle.getLong("ARG_MODULE_ID");
            module = applicationContext.dbManager.getModule(moduleId);
            conversationId = bundle.getString("ARG_CONVERSATION_ID");
            messageId = bundle.getString("ARG_MESSAGE_ID");
            userName = bundle.getString("ARG_USER_NAME");
            quotedText = bundle.getString("ARG_QUOTED_TEXT");

            forumSettings = applicationContext.forumClient.getModuleInfo(moduleId);

            subjectInput = (TextInputEditText)findViewById(R.id.editsubject);
            contentInput = (TextInputEditText)findViewById(R.id.editcontent);
            usernamesInput = (TextInputEditText)findViewById(R.id.editusernames);

            // A reply sends only the content, so the subject and recipient fields are hidden in
            // reply mode.
            if (conversationId != null) {
                subjectInput.setVisibility(View.GONE);
                usernamesInput.setVisibility(View.GONE);
            } else {
                subjectInput.setVisibility(View.VISIBLE);
                usernamesInput.setVisibility(View.VISIBLE);
            }

            // The quote is fetched only when both ids are non-empty; a conversation id alone gives
            // an empty reply.
            if (!TextUtils.isEmpty(conversationId) && !TextUtils.isEmpty(messageId)) {
                new LoadQuoteTask().execute();
            }

            updateActionBarTitle();

            if (!TextUtils.isEmpty(userName)) {
                usernamesInput.setText(userName);
            }

            // Example: moduleId 5 and userName "bob" give "CACHE_NEW_CONVERSATION_DRAFT_5_bob".
            // Conversation "12" with message "34" gives "CACHE_REPLY_CONVERSATION_DRAFT_5_12_34".
            // With no userName and no conversation id, the key is
            // "CACHE_REPLY_CONVERSATION_DRAFT_5".
            if (userName != null) {
                draftKey = "CACHE_NEW_CONVERSATION_DRAFT_" + moduleId + "_" + userName;
            } else {
                if (conversationId != null && messageId != null) {
                    draftKey = "CACHE_REPLY_CONVERSATION_DRAFT_" + moduleId + "_" + conversationId + "_" + messageId;
                } else if (conversationId != null && messageId == null) {
                    draftKey = "CACHE_REPLY_CONVERSATION_DRAFT_" + moduleId + "_" + conversationId;
                } else {
                    draftKey = "CACHE_REPLY_CONVERSATION_DRAFT_" + moduleId;
                }
            }

            // Offer to restore a previously saved draft for this key
            final ConversationDraft draft = (ConversationDraft)applicationContext.dataCache.storage.get(draftKey, ConversationDraft.class);
            // The draft is only applied if the user chooses yes. "Start new" leaves the cached
            // draft in place, so it is offered again next time unless it is discarded or
            // overwritten on back, or the text is sent.
            if (draft != null) {
                // The dialog is shown right after LoadQuoteTask starts, and both write
                // contentInput. Whichever finishes later, the quote result or the user pressing
                // yes, sets the final content.
                new MaterialAlertDialogBuilder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.darft_prompt))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // All three fields are filled, including any that are hidden in
                                // reply mode.
                                usernamesInput.setText(draft.usernames);
                                subjectInput.setText(draft.subject);
                                contentInput.setText(draft.content);
                            }
                        })
                        .setNegativeButton(getString(R.string.start_new), null)
                        .show();
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Picks the reply or new-conversation title and colors it with the same contrast color used
     * for the Up arrow. An exception is logged only when it carries a message.
     */
    public void updateActionBarTitle() {
        try {
            SpannableString spannableTitle;
            if (!TextUtils.isEmpty(conversationId)) {
                spannableTitle = new SpannableString(getString(R.string.reply_conversation));
            } else {
                spannableTitle = new SpannableString(getString(R.string.new_conversation));
            }

            spannableTitle.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            getSupportActionBar().setTitle(spannableTitle);

        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * A new dialog is built on each call. Back can cancel it, but a touch outside cannot.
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

    public final void dismissProgressDialog() {
        try {
            // The null check covers a dismiss that runs before any dialog was shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Only content or subject text triggers the prompt. Text typed only in the recipients
        // field is dropped without asking.
        if ((contentInput.getText().length() > 0) || (subjectInput.getText().length() > 0)) {
            new MaterialAlertDialogBuilder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(getString(R.string.leave_prompt))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applicationContext.dataCache.storage.remove(draftKey);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setNeutralButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stores all three fields with a one-month expiry, so reopening with
                            // the same ids, userName and moduleId offers this draft again.
                            applicationContext.dataCache.storage.put(draftKey, new ConversationDraft(usernamesInput.getText().toString(), subjectInput.getText().toString(), contentInput.getText().toString()), Cache.Expiry.ONE_MONTH.getDuration(), true, false);
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_new_conversation_option_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_submit);
        // The send button lives in the item's action view, so it needs its own click listener;
        // onOptionsItemSelected never sees it.
        FButton sendButton = (FButton)item.getActionView().findViewById(R.id.menu_send_button);
        sendButton.setButtonColor(applicationContext.themeManager.getButtonColor());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is checked before any return, so all empty fields show their error
                // at once. Whitespace-only text counts as empty because of trim.
                boolean fieldCheckFailed = false;

                // Subject and recipients are required only for a new conversation, matching the
                // fields hidden in reply mode.
                if (TextUtils.isEmpty(conversationId)) {
                    if (subjectInput.getText().toString().trim().equals("")) {
                        subjectInput.setError(getString(R.string.required));
                        fieldCheckFailed = true;
                    } else {
                        subjectInput.setError(null);
                    }
                }

                if (TextUtils.isEmpty(conversationId)) {
                    if (usernamesInput.getText().toString().trim().equals("")) {
                        usernamesInput.setError(getString(R.string.required));
                        fieldCheckFailed = true;
                    } else {
                        usernamesInput.setError(null);
                    }
                }

                if (contentInput.getText().toString().trim().equals("")) {
                    contentInput.setError(getString(R.string.required));
                    fieldCheckFailed = true;
                } else {
                    contentInput.setError(null);
                }

                if (!fieldCheckFailed) {
                    // The keyboard is hidden and focus cleared before the task starts, so the
                    // progress dialog is not covered.
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(subjectInput.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);

                    subjectInput.clearFocus();
                    contentInput.clearFocus();

                    if (TextUtils.isEmpty(conversationId)) {
                        new NewConversationTask().execute();
                    } else {
                        new ReplyConversationTask().execute();
                    }
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as Back, so typed text gets the save-or-discard prompt in onBackPressed.
            onBackPressed();
        }

        // Up still falls through to the superclass after the prompt or finish has been started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the recipients, subject and content to the forum client. Because the task returns
     * Void, the outcome is kept in the result field. An exception leaves it null, which leads to
     * the generic error toast.
     */
    public class NewConversationTask extends BackgroundTask<Void, Void, Void> {
        public ResetResult.Result result;

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                String html = contentInput.getText().toString();
                result = applicationContext.forumClient.createConversation(moduleId, usernamesInput.getText().toString(), subjectInput.getText().toString(), html);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            // Only a non-null, successful result clears the draft and returns result 1. Any
            // failure keeps the screen open with the typed text intact.
            if (this.result != null && this.result.success) {
                applicationContext.dataCache.storage.remove(draftKey);
                setResult(1);
                finish();
            } else {
                // The server's message, when non-empty, replaces the generic text entirely, unlike
                // the reply and quote tasks, which append it.
                String message = getString(R.string.standard_error_message);
                if (this.result != null) {
                    if (this.result.message != null) {
                        if (this.result.message.length() > 0) {
                            message = this.result.message;
                        }
                    }
                }

                Toast.makeText(ForumNewConversationActivity.this, message, Toast.LENGTH_LONG).show();
            }

            dismissProgressDialog();
        }
    }

    /**
     * Sends only the content to the conversation identified by conversationId. messageId is used
     * just for the quote and the draft key, not here.
     */
    public class ReplyConversationTask extends BackgroundTask<Void, Void, Void> {
        public ResetResult.Result result;

        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                String html = contentInput.getText().toString();
                result = applicationContext.forumClient.replyConversation(moduleId, conversationId, html);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            if (this.result != null && this.result.success) {
                applicationContext.dataCache.storage.remove(draftKey);
                setResult(1);
                finish();
            } else {
                String message = getString(R.string.standard_error_message);
                if (this.result != null) {
                    if (this.result.message != null) {
                        if (this.result.message.length() > 0) {
                            // Example: generic text G and a server message "Too long" give "G Too
                            // long".
                            message += " " + this.result.message;
                        }
                    }
                }

                Toast.makeText(ForumNewConversationActivity.this, message, Toast.LENGTH_LONG).show();
            }

            dismissProgressDialog();
        }
    }

    /**
     * Fetches the quote for the message being replied to. The DataResult is passed straight to
     * onPostExecute, and doInBackground catches no exceptions.
     */
    public class LoadQuoteTask extends BackgroundTask<Void, Void, ResetResult.DataResult<String>> {
        @Override
        public void onPreExecute() {
            showProgressDialog();
        }

        @Override
        public ResetResult.DataResult<String> doInBackground(Void... voids) {
            return applicationContext.forumClient.getMessageQuote(moduleId, conversationId, messageId);
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<String> result) {
            // A successful call with an empty body falls back to quotedText. A failed call leaves
            // the content untouched and shows an error.
            if (result != null && result.success) {
                quoteBody = result.data;

                if (TextUtils.isEmpty(quoteBody)) {
                    if (quotedText != null && !quotedText.isEmpty()) {
                        // Converts the HTML to plain text and trims it. Example: "<b>hi</b>"
                        // becomes "hi", and the content is then set to "[QUOTE]hi[/QUOTE]\n".
                        quotedText = Html.fromHtml(quotedText).toString().trim();
                        if (quotedText.endsWith("\n")) {
                            quotedText = quotedText.substring(0, quotedText.length() - 1);
                        }
                        contentInput.setText("[QUOTE]" + Html.fromHtml(quotedText) + "[/QUOTE]\n");
                        contentInput.setSelection(contentInput.getText().length());
                    }
                } else {
                    // One trailing newline is removed and one is appended, so "abc\n" stays
                    // "abc\n" and "abc" becomes "abc\n". The cursor then moves to the end so
                    // typing continues below the quote.
                    if (quoteBody.endsWith("\n")) {
                        quoteBody = quoteBody.substring(0, quoteBody.length() - 1);
                    }
                    contentInput.setText(quoteBody + "\n");
                    contentInput.setSelection(contentInput.getText().length());
                }
            } else {
                String message = getString(R.string.standard_error_message);
                if (result != null) {
                    if (result.message != null) {
                        if (result.message.length() > 0) {
                            message += " " + result.message;
                        }
                    }
                }

                Toast.makeText(ForumNewConversationActivity.this, message, Toast.LENGTH_LONG).show();
            }

            dismissProgressDialog();
        }
    }

    /**
     * The value stored in the data cache under draftKey. onCreate reads it back by this class, and
     * back-press saving writes it.
     */
    public class ConversationDraft {
        public String usernames;
        public String subject;
        public String content;

        public ConversationDraft(String usernames, String subject, String content) {
            this.usernames = usernames;
            this.subject = subject;
            this.content = content;
        }
    }
}
