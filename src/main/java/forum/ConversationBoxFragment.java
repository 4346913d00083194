/*
 * Lists the module's conversations through the ForumListFragment load cycle, showing subject and
 * participants on each row. The menu opens the new-conversation screen, and the list reloads when
 * that screen returns result code 1.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewConversationActivity;

import java.util.List;

import api.ResetResult;

/**
 * The signed-in member's conversations; a tap asks the host to open one, the menu starts a new
 * one.
 */
public class ConversationBoxFragment extends ForumListFragment<ResetResult.Conversation> {
    /**
     * The host activity must implement this, because item taps cast it directly.
     */
    public interface Callback {
        void openConversation(Long moduleId, String conversationId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public ResetResult.DataResult<List<ResetResult.Conversation>> load() {
        return appContext.forumClient.getConversations(moduleId);
    }

    @Override
    public String[] row(ResetResult.Conversation conversation) {
        return new String[] {conversation.subject, conversation.participants};
    }

    /**
     * Throws ClassCastException if the host activity does not implement Callback.
     */
    @Override
    public void onItemClick(ResetResult.Conversation conversation) {
        ((Callback) requireActivity()).openConversation(moduleId, conversation.id);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_new_option_menu, menu);
        // Reuses the shared one-item menu, given this screen's title.
        menu.findItem(R.id.forum_menu_new).setTitle(R.string.new_conversation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.forum_menu_new) return super.onOptionsItemSelected(item);
        startActivityForResult(new Intent(requireContext(), ForumNewConversationActivity.class).putExtra("ARG_MODULE_ID", moduleId), 1);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so any request that returns 1 reloads the list.
        if (resultCode == 1) reload();
    }
}
