/*
 * Runs the forum screens end to end against a local ForumServer, created before each test and set
 * as the first forum module's URL, then stopped after it. open builds a screen with the forum
 * module id plus any string extras. Loaded content is checked through waitFor, which polls until a
 * fragment, list row count, toast or finishing state appears. signInAs saves a member's
 * credentials for the screens to use; the members mia and admin exist on the server with their
 * names as passwords. The server's topics, posts and counts are the values the assertions expect.
 * Dialog answers go through press, which idles the main looper so the click has been handled.
 */
package com.ralvevan.activity.forum;

import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;
import model.ModuleInfo;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ForumServer server;
    /**
     * Key of the forum module in the database, passed to every screen as ARG_MODULE_ID and used to
     * look up the saved account.
     */
    private long moduleId;

    @Before
    public void startServer() throws Exception {
        // Created with 0 as its port; url() gives the address the client is pointed at.
        server = new ForumServer(0);
        // Set before any screen opens, so every forum request of the test goes to this server.
        app.metadata.MetadataModuleForums.get(0).ForumUrl = server.url();
        moduleId = app.dbManager.getModulesByGuid(app.moduleRepository.getModule("Forum").Guid).get(0).getModuleId();
    }

    @After
    public void stopServer() {
        // Stopped after each test, so each test talks to its own server.
        server.stop();
    }

    private <A extends Activity> A open(Class<A> screen, Object... extras) {
        Intent intent = new Intent(app, screen).putExtra("ARG_MODULE_ID", moduleId);
        // Extras come as name and value pairs: ("ARG_USER_NAME", "mia", "ARG_SUBJECT", "Hello")
        // gives two string extras, while an odd count throws ArrayIndexOutOfBoundsException and a
        // non-string throws ClassCastException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra((String) extras[i], (String) extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Email and password both get the member's name, which is that member's password on the
     * server; signOut ends the client's session but leaves the saved credentials for the screens.
     */
    private void signInAs(String name) {
        ModuleInfo account = app.forumClient.getAccount(moduleId);
        app.appPrefs.saveEmail(account, name);
        app.appPrefs.savePassword(account, name);
        app.forumClient.signOut(moduleId);
    }

    private ListView list(AppCompatActivity a, String tag) throws InterruptedException {
        // The fragment, its view and its list appear one after another, so all three are checked
        // to avoid a NullPointerException.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.forum_list) != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.forum_list);
    }

    private void waitForRows(ListView list, int rows) throws InterruptedException {
        // Waits for an exact count, so a list with more rows keeps waiting as well.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
    }

    private String row(ListView list, int position) {
        // Adapter items are maps whose key "1" holds the row title, for example "Meeting" for the
        // new conversation.
        return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("1"));
    }

    private void click(ListView list, int position) {
        // A null view is enough here; the id passed equals the position.
        list.performItemClick(null, position, position);
    }

    private void toastIs(String text) throws InterruptedException {
        // Only the latest toast counts, so a later toast hides an earlier match.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpCreatesTheMemberAndKeepsTheCredentials() throws Exception {
        ForumSignUpActivity a = open(ForumSignUpActivity.class);
        type(a, R.id.username, "zoe");
        type(a, R.id.email, "zoe@forum.test");
        type(a, R.id.password, "secret");
        type(a, R.id.password_confirm, "secret");
        a.findViewById(R.id.sign_up).performClick();
        waitFor(a::isFinishing);
        // Sign up finishes with the module id as its result code.
        assertEquals((int) moduleId, shadowOf(a).getResultCode());
        assertEquals("zoe@forum.test", app.appPrefs.getEmail(app.forumClient.getAccount(moduleId)));
        // The new member can sign in with the password that was typed.
        assertTrue(app.forumClient.signIn(moduleId, "zoe", "secret").success);
    }

    @Test
    public void signInKeepsTheCredentialsAndAWrongPasswordShowsTheServersMessage() throws Exception {
        ForumSignInActivity a = open(ForumSignInActivity.class);
        // The email field also accepts a member name.
        type(a, R.id.email, "mia");
        type(a, R.id.password, "wrong");
        a.findViewById(R.id.sign_in).performClick();
        // The wrong password leaves the screen open and shows the server's own message as a toast.
        toastIs("The password is wrong.");
        assertTrue(!a.isFinishing());

        type(a, R.id.password, "mia");
        a.findViewById(R.id.sign_in).performClick();
        waitFor(a::isFinishing);
        assertEquals((int) moduleId, shadowOf(a).getResultCode());
        assertEquals("mia", app.appPrefs.getEmail(a.account));
        assertEquals("mia", app.appPrefs.getPassword(a.account));
    }

    @Test
    public void blankFieldsAreRefusedWithTheirError() {
        ForumSignInActivity a = open(ForumSignInActivity.class);
        type(a, R.id.email, "  ");
        a.findViewById(R.id.sign_in).performClick();
        // Whitespace counts as blank, and the untouched password field is blank too; both fields
        // get the required error and no dialog opens.
        assertEquals(a.getString(R.string.required), ((TextView) a.findViewById(R.id.email)).getError().toString());
        assertEquals(a.getString(R.string.required), ((TextView) a.findViewById(R.id.password)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgottenPasswordIsOfferedAndReset() throws Exception {
        // Statistics are fetched before the sign-in screen opens, and the test expects the
        // forgotten-password link to be visible afterwards.
        app.forumClient.getStatistics(moduleId);
        ForumSignInActivity signIn = open(ForumSignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.forget_password).getVisibility());
        signIn.findViewById(R.id.forget_password).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        ForumForgetPasswordActivity a = Robolectric.buildActivity(ForumForgetPasswordActivity.class, next).setup().get();
        type(a, R.id.username, "nobody");
        a.findViewById(R.id.reset).performClick();
        // An unknown name shows the server's message and keeps the screen open; a known one
        // finishes with the app's success text.
        toastIs("There is no member named nobody.");
        type(a, R.id.username, "mia");
        a.findViewById(R.id.reset).performClick();
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
    }

    private void send(Activity a) throws InterruptedException {
        // The send button belongs to the toolbar menu, which may not exist yet after setup.
        waitFor(() -> a.findViewById(R.id.menu_send_button) != null);
        a.findViewById(R.id.menu_send_button).performClick();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void conversationsAreStartedListedOpenedRepliedToAndQuoted() throws Exception {
        signInAs("mia");
        ForumNewConversationActivity start = open(ForumNewConversationActivity.class);
        type(start, R.id.editusernames, "admin");
        type(start, R.id.editsubject, "Meeting");
        type(start, R.id.editcontent, "See you at noon");
        send(start);
        waitFor(start::isFinishing);
        // A sent conversation finishes with result code 1, unlike sign in, which returns the
        // module id.
        assertEquals(1, shadowOf(start).getResultCode());

        ForumConversationActivity a = open(ForumConversationActivity.class);
        ListView box = list(a, "ForumConversationBoxFragment");
        waitForRows(box, 1);
        assertEquals("Meeting", row(box, 0));
        click(box, 0);
        ListView messages = list(a, "ForumConversationFragment");
        waitForRows(messages, 1);

        // Held so the reply's result can be handed to it after the reply screen finishes.
        Fragment conversation = a.getSupportFragmentManager().findFragmentByTag("ForumConversationFragment");
        // Clicking a message starts a new-conversation screen that quotes it.
        click(messages, 0);
        Intent quote = shadowOf(a).getNextStartedActivity();
        ForumNewConversationActivity reply = Robolectric.buildActivity(ForumNewConversationActivity.class, quote).setup().get();
        TextView content = reply.findViewById(R.id.editcontent);
        // The quote has the form [QUOTE=author]text[/QUOTE]; startsWith allows the reply text that
        // follows.
        waitFor(() -> content.getText().toString().startsWith("[QUOTE=mia]See you at noon[/QUOTE]"));
        content.append("Fine");
        send(reply);
        waitFor(reply::isFinishing);
        // Request and result code 1 match what the send screen returns; the fragment then reloads
        // and shows two messages.
        conversation.onActivityResult(1, 1, null);
        waitForRows(messages, 2);
        assertTrue(messages.getAdapter().getItem(1).toString().contains("Fine"));
    }

    @Test
    public void aConversationDraftIsKeptAndOfferedAgain() throws Exception {
        ForumNewConversationActivity a = open(ForumNewConversationActivity.class, "ARG_USER_NAME", "admin");
        type(a, R.id.editsubject, "Later");
        type(a, R.id.editcontent, "Half written");
        a.onBackPressed();
        // Back with typed text opens a dialog; its neutral button closes the screen and leaves a
        // draft for the next open.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());

        ForumNewConversationActivity again = open(ForumNewConversationActivity.class, "ARG_USER_NAME", "admin");
        // Reopening for the same member offers the draft; the positive button restores both
        // subject and content.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Half written", ((TextView) again.findViewById(R.id.editcontent)).getText().toString());
        assertEquals("Later", ((TextView) again.findViewById(R.id.editsubject)).getText().toString());
    }

    @Test
    public void upWithTypedTextAsksToSaveOrDiscard() {
        ForumNewConversationActivity conversation = open(ForumNewConversationActivity.class, "ARG_USER_NAME", "admin");
        type(conversation, R.id.editcontent, "Half written");
        // Up with typed text asks first instead of closing; the positive button then closes each
        // screen.
        shadowOf(conversation).clickMenuItem(android.R.id.home);
        assertTrue(!conversation.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(conversation.isFinishing());

        ForumNewMessageActivity message = open(ForumNewMessageActivity.class);
        type(message, R.id.editcontent, "Draft text");
        shadowOf(message).clickMenuItem(android.R.id.home);
        assertTrue(!message.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.isFinishing());
    }

    @Test
    public void privateMessagesAreSentAndReadInTheBoxes() throws Exception {
        signInAs("admin");
        ForumNewMessageActivity write = open(ForumNewMessageActivity.class, "ARG_USER_NAME", "mia", "ARG_SUBJECT", "Hello");
        type(write, R.id.editcontent, "How are you?");
        send(write);
        waitFor(write::isFinishing);
        assertEquals(1, shadowOf(write).getResultCode());

        signInAs("mia");
        ForumMessageActivity a = open(ForumMessageActivity.class);
        TabLayout tabs = a.findViewById(R.id.forum_tabs);
        // The inbox tab shows its message count in parentheses, so one message gives "Inbox (1)".
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Inbox (1)", tabs.getTabAt(0).getText().toString());
        ListView inbox = a.findViewById(R.id.forum_list);
        waitForRows(inbox, 1);
        click(inbox, 0);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("ForumMessageFragment") != null);
        TextView text = a.findViewById(R.id.forum_text);
        // The message view ends with the body, after text that comes before it.
        waitFor(() -> text.getText().toString().endsWith("How are you?"));

        // The first button starts a reply to the sender, admin, with "Re: " added before the
        // subject.
        a.findViewById(R.id.forum_text_button1).performClick();
        Intent answer = shadowOf(a).getNextStartedActivity();
        assertEquals("admin", answer.getStringExtra("ARG_USER_NAME"));
        assertEquals("Re: Hello", answer.getStringExtra("ARG_SUBJECT"));
    }

    @Test
    public void aMessageDraftIsKeptAndOfferedAgain() {
        ForumNewMessageActivity a = open(ForumNewMessageActivity.class);
        type(a, R.id.editcontent, "Draft text");
        a.onBackPressed();
        // The message draft works without any member or subject extras.
        press(DialogInterface.BUTTON_NEUTRAL);
        ForumNewMessageActivity again = open(ForumNewMessageActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Draft text", ((TextView) again.findViewById(R.id.editcontent)).getText().toString());
    }

    @Test
    public void peopleOnlineLeadToAProfileWithTopicsThatOpenAThread() throws Exception {
        // Signing admin in directly makes admin the one member listed online.
        assertTrue(app.forumClient.signIn(moduleId, "admin", "admin").success);
        ForumPeopleActivity people = open(ForumPeopleActivity.class);
        ListView online = list(people, "ForumPeopleFragment");
        waitForRows(online, 1);
        click(online, 0);
        Intent next = shadowOf(people).getNextStartedActivity();
        assertEquals("admin", next.getStringExtra("ARG_USER_NAME"));

        ForumProfileActivity a = Robolectric.buildActivity(ForumProfileActivity.class, next).setup().get();
        waitFor(() -> a.findViewById(R.id.forum_list) != null);
        ListView topics = a.findViewById(R.id.forum_list);
        // The profile lists admin's two topics; the second opens a thread headed "Welcome to the
        // forum".
        waitForRows(topics, 2);
        assertEquals("How to sign up", row(topics, 0));
        click(topics, 1);
        ListView posts = list(a, "ForumThreadFragment");
        waitForRows(posts, 1);
        assertEquals("Welcome to the forum", ((TextView) a.findViewById(R.id.forum_list_header)).getText().toString());
    }

    @Test
    public void searchFindsTopicsByTheirPostsAndOpensThem() throws Exception {
        // The query matches post text, while the row shows the topic title.
        ForumSearchActivity a = open(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "introduce");
        ListView found = list(a, "ForumSearchFragment");
        waitForRows(found, 1);
        assertEquals("Welcome to the forum", row(found, 0));
        click(found, 0);
        waitForRows(list(a, "ForumThreadFragment"), 1);
    }

    @Test
    public void statisticsShowTheBoardCounts() throws Exception {
        ForumStatisticsActivity a = open(ForumStatisticsActivity.class);
        waitFor(() -> a.findViewById(R.id.forum_text) != null);
        TextView text = a.findViewById(R.id.forum_text);
        // The server holds 2 members, 2 topics and 2 posts, with nobody online in this test;
        // startsWith allows further lines.
        waitFor(() -> text.getText().toString().startsWith("Members: 2\nTopics: 2\nPosts: 2\nOnline: 0"));
    }

    @Test
    public void settingsShowTheAccountAndSignOut() throws Exception {
        signInAs("mia");
        ForumSettingsActivity a = open(ForumSettingsActivity.class);
        TextView account = a.findViewById(R.id.forum_text);
        // The account line is set during setup, so no wait is needed; the third button signs out
        // at once and the first opens sign in.
        assertEquals("Signed in as mia", account.getText().toString());
        a.findViewById(R.id.forum_text_button3).performClick();
        assertEquals(a.getString(R.string.forum_not_signed_in), account.getText().toString());
        a.findViewById(R.id.forum_text_button1).performClick();
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theForumModuleListsTopicsInTheMainScreenAndOpensAThread() throws Exception {
        com.ralvevan.activity.MainActivity a = Robolectric.buildActivity(com.ralvevan.activity.MainActivity.class).setup().get();
        // Opens the forum module inside the main screen, whose content fragment lists the topics.
        a.openModule("Forum", moduleId, null, false, false);
        ListView topics = list(a, "ContentFrameFragment");
        waitForRows(topics, 2);
        click(topics, 0);
        waitForRows(list(a, "ForumThreadFragment"), 1);
        assertEquals("How to sign up", ((TextView) a.findViewById(R.id.forum_list_header)).getText().toString());
    }

    @Test
    public void conversationsWithoutAnAccountAskToSignIn() throws Exception {
        ForumConversationActivity a = open(ForumConversationActivity.class);
        // Called only to wait until the box fragment's list exists.
        list(a, "ForumConversationBoxFragment");
        TextView empty = a.findViewById(R.id.forum_list_empty);
        // With no saved credentials the empty view asks the user to sign in.
        waitFor(() -> "Please sign in.".equals(empty.getText().toString()));
    }

    @Test
    public void aConversationWithAnUnknownMemberShowsTheServersMessage() throws Exception {
        signInAs("mia");
        ForumNewConversationActivity a = open(ForumNewConversationActivity.class);
        // Recipients are comma-separated; one unknown name stops the whole send with the server's
        // message and keeps the screen open.
        type(a, R.id.editusernames, "admin, nobody");
        type(a, R.id.editsubject, "Hi");
        type(a, R.id.editcontent, "Hello");
        send(a);
        toastIs("There is no member named nobody.");
        assertTrue(!a.isFinishing());
    }
}
