/*
 * Shows the member's message boxes as tabs and swaps the chosen box's list into a frame below
 * them. onCreateView reads moduleId, registers the tab listener and starts LoadBoxesTask. Its
 * result adds one tab per box, tagged with the box id, or shows an error in the header. Selecting
 * a tab calls showBox, which replaces the child MessageBoxFragment. The options menu opens a blank
 * new message for the same module.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewMessageActivity;
import com.ralvevan.context.ApplicationContext;

import java.util.List;

import api.ResetResult;
import task.BackgroundTask;

/**
 * The signed-in member's message boxes as tabs, each showing its messages; the menu writes a new
 * message.
 */
public class MessageTabFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TabLayout tabs;
    public TextView header;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_tabs, container, false);
        tabs = view.findViewById(R.id.forum_tabs);
        header = view.findViewById(R.id.forum_text);
        // The listener is registered before the boxes load, so TabLayout's automatic selection of
        // the first tab added fires onTabSelected and shows that box without an explicit call.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the box id set in onPostExecute.
                showBox((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // No tabs exist until this task posts its result.
        new LoadBoxesTask().execute();
        return view;
    }

    public void showBox(String boxId) {
        Fragment box = new MessageBoxFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_BOX_ID", boxId);
        box.setArguments(args);
        // replace keeps only one box fragment in the frame. commitAllowingStateLoss lets the swap
        // run even after the state has been saved, which a late asynchronous result can cause.
        getChildFragmentManager().beginTransaction().replace(R.id.forum_tabs_frame, box).commitAllowingStateLoss();
    }

    public class LoadBoxesTask extends BackgroundTask<Void, Void, ResetResult.DataResult<List<ResetResult.Box>>> {
        @Override
        public ResetResult.DataResult<List<ResetResult.Box>> doInBackground(Void... voids) {
            return appContext.forumClient.getBoxes(moduleId);
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<List<ResetResult.Box>> result) {
            // The fragment may have been detached before the result arrives, and then getString
            // and its views cannot be used.
            if (!isAdded()) return;
            if (!result.success) {
                // The server's message is shown when it gives one; otherwise the generic error
                // text is shown.
                header.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
                header.setVisibility(View.VISIBLE);
                return;
            }
            for (ResetResult.Box box : result.data) {
                // A box named "Inbox" with 3 unread messages is labelled "Inbox (3)"; with 0
                // unread it is labelled just "Inbox".
                tabs.addTab(tabs.newTab().setText(box.unread > 0 ? box.name + " (" + box.unread + ")" : box.name).setTag(box.id));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forum_new_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items other than "new" are passed to the superclass.
        if (item.getItemId() != R.id.forum_menu_new) return super.onOptionsItemSelected(item);
        // Only the module id is passed, so the composer opens with no recipient or subject, unlike
        // the reply in MessageFragment.
        startActivity(new Intent(requireContext(), ForumNewMessageActivity.class).putExtra("ARG_MODULE_ID", moduleId));
        return true;
    }
}
