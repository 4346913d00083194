/*
 * Loads one conversation, turns its messages into rows and puts the subject and participants in
 * the header through withHeader. Replies, plain from the menu or quoting a tapped message, open
 * the new-conversation screen with this conversation's id. A result code of 1 from that screen
 * reloads the list.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewConversationActivity;

import java.util.List;

import api.ResetResult;

/**
 * The messages of one conversation under its subject. The menu replies; a tap on a message replies
 * quoting it. The list reloads after a reply is sent.
 */
public class ConversationFragment extends ForumListFragment<ResetResult.Post> {
    public String conversationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here. load and reply both depend on it.
        conversationId = requireArguments().getString("ARG_CONVERSATION_ID");
        setHasOptionsMenu(true);
    }

    @Override
    public ResetResult.DataResult<List<ResetResult.Post>> load() {
        // The header shows the subject, with the participants on a second line.
        return withHeader(appContext.forumClient.getConversation(moduleId, conversationId),
                conversation -> conversation.messages, conversation -> conversation.subject + "\n" + conversation.participants);
    }

    @Override
    public String[] row(ResetResult.Post message) {
        // The body is HTML; fromHtml strips the markup so the row shows plain text.
        return new String[] {message.author, Html.fromHtml(message.body).toString()};
    }

    @Override
    public void onItemClick(ResetResult.Post message) {
        reply(message);
    }

    /**
     * A null message is a plain reply. Otherwise the message id and its raw HTML body are passed
     * as the quote.
     */
    public void reply(ResetResult.Post message) {
        Intent intent = new Intent(requireContext(), ForumNewConversationActivity.class)
                .putExtra("ARG_MODULE_ID", moduleId)
                .putExtra("ARG_CONVERSATION_ID", conversationId);
        if (message != null) intent.putExtra("ARG_MESSAGE_ID", message.id).putExtra("ARG_QUOTED_TEXT", message.body);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_new_option_menu, menu);
        menu.findItem(R.id.forum_menu_new).setTitle(R.string.reply_conversation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.forum_menu_new) return super.onOptionsItemSelected(item);
        reply(null);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; result code 1 alone reloads the list.
        if (resultCode == 1) reload();
    }
}
