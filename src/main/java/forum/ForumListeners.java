/*
 * Passes the chosen display mode and query to forumClient.getTopics and shows one row per topic:
 * its title, then forum, author and reply count. Taps go to the host activity when it implements
 * ThreadOpenListener. Otherwise they swap a ForumThreadFragment into this list's own container, on
 * the back stack. Only the Browse mode builds the options menu; it opens search and the other
 * forum screens, each with the module id.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumConversationActivity;
import com.ralvevan.activity.forum.ForumMessageActivity;
import com.ralvevan.activity.forum.ForumPeopleActivity;
import com.ralvevan.activity.forum.ForumSearchActivity;
import com.ralvevan.activity.forum.ForumSettingsActivity;
import com.ralvevan.activity.forum.ForumStatisticsActivity;
import com.ralvevan.context.NavigationTypes;

import java.util.List;

import api.ResetResult;

/**
 * The topics of a module's forum chosen by ARG_DISPLAY_MODE (Browse when absent) and
 * ARG_SEARCH_QUERY (the query, or the member's name for StartedBy/RepliedBy). A tap opens the
 * topic through the host's ThreadOpenListener, or in this list's place when the host has none.
 * Browsing offers search and the other forum screens in the options menu.
 */
public class ForumListeners extends ForumListFragment<ResetResult.Topic> {
    public interface ThreadOpenListener {
        void onThreadOpen(Long moduleId, String forumId, String topicId);
    }

    public NavigationTypes.ListFilter displayMode;
    public String searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMode = (NavigationTypes.ListFilter) requireArguments().getSerializable("ARG_DISPLAY_MODE");
        // Bundle.getSerializable returns null when the argument is absent, so a missing mode falls
        // back to Browse.
        if (displayMode == null) displayMode = NavigationTypes.ListFilter.Browse;
        searchQuery = requireArguments().getString("ARG_SEARCH_QUERY");
        // Lists in other modes, such as the profile tabs, add no menu.
        setHasOptionsMenu(displayMode == NavigationTypes.ListFilter.Browse);
    }

    @Override
    public ResetResult.DataResult<List<ResetResult.Topic>> load() {
        return appContext.forumClient.getTopics(moduleId, displayMode, searchQuery);
    }

    @Override
    public String[] row(ResetResult.Topic topic) {
        return new String[] {topic.title, getString(R.string.forum_topic_row, topic.forumName, topic.author, topic.replies)};
    }

    @Override
    public void onItemClick(ResetResult.Topic topic) {
        // With a host that does not implement the listener, instanceof is false and the thread
        // opens in place.
        if (getActivity() instanceof ThreadOpenListener) {
            ((ThreadOpenListener) getActivity()).onThreadOpen(moduleId, topic.forumId, topic.id);
            return;
        }
        ForumThreadFragment fragment = new ForumThreadFragment();
        Bundle args = new Bundle();
        args.putString("ARG_TOPIC_ID", topic.id);
        args.putString("ARG_FORUM_ID", topic.forumId);
        args.putLong("ARG_MODULE_ID", moduleId);
        fragment.setArguments(args);
        // The parent view's id is the container this fragment sits in, so the thread replaces the
        // list there. The back stack lets Back return to the list. commitAllowingStateLoss still
        // commits after state is saved, but the change can then be lost on restore.
        getParentFragmentManager().beginTransaction()
                .replace(((View) requireView().getParent()).getId(), fragment, "ForumThreadFragment")
                .addToBackStack("ForumThreadFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.forum_menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true stops the SearchView's default submit handling.
                startActivity(forumIntent(ForumSearchActivity.class).putExtra("ARG_SEARCH_QUERY", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter this list; only a submit acts.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An id that is not one of these five falls through to super.
        Class<?> screen = id == R.id.forum_menu_conversations ? ForumConversationActivity.class
                : id == R.id.forum_menu_messages ? ForumMessageActivity.class
                : id == R.id.forum_menu_people ? ForumPeopleActivity.class
                : id == R.id.forum_menu_statistics ? ForumStatisticsActivity.class
                : id == R.id.forum_menu_settings ? ForumSettingsActivity.class : null;
        if (screen == null) return super.onOptionsItemSelected(item);
        startActivity(forumIntent(screen));
        return true;
    }

    public Intent forumIntent(Class<?> screen) {
        return new Intent(requireContext(), screen).putExtra("ARG_MODULE_ID", moduleId);
    }
}
