/*
 * Loads one member by name or id, whichever is in the arguments, and shows their info and join
 * date. It also reveals a send-message button and fills a tab bar. Each selected tab puts a child
 * ForumListeners into the tab frame, with the member's name as the query and the tab's tag as the
 * display mode.
 */
package forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewMessageActivity;
import com.ralvevan.context.NavigationTypes;

import java.text.DateFormat;
import java.util.Date;

import api.ResetResult;

/**
 * A member's profile (ARG_USER_NAME or ARG_USER_ID) with tabs of the topics they started and the
 * topics they replied to, and a button to write them a message.
 */
public class ForumProfileTabFragment extends ForumTextFragment<ResetResult.Member> {
    @Override
    public int layout() {
        // This layout must hold forum_text, the send button, the tabs and the tab frame looked up
        // in show.
        return R.layout.forum_tabs;
    }

    @Override
    public ResetResult.DataResult<ResetResult.Member> load() {
        // Either argument may be null; both are passed to getUser.
        return appContext.forumClient.getUser(moduleId, requireArguments().getString("ARG_USER_NAME"),
                requireArguments().getString("ARG_USER_ID"));
    }

    @Override
    public void show(ResetResult.Member member) {
        textView.setText(getString(R.string.forum_member_info, member.name, member.postCount,
                DateFormat.getDateInstance().format(new Date(member.joined))));
        Button sendButton = requireView().findViewById(R.id.forum_tabs_send);
        sendButton.setVisibility(View.VISIBLE);
        // The recipient is given by name only.
        sendButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), ForumNewMessageActivity.class)
                .putExtra("ARG_MODULE_ID", moduleId)
                .putExtra("ARG_USER_NAME", member.name)));
        TabLayout tabs = requireView().findViewById(R.id.forum_tabs);
        // The listener is added before the tabs, because TabLayout selects the first tab added to
        // an empty bar. That selection fires onTabSelected and loads the StartedBy list at once.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Fragment topics = new ForumListeners();
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", moduleId);
                args.putString("ARG_SEARCH_QUERY", member.name);
                // The tag set at addTab is the display mode.
                args.putSerializable("ARG_DISPLAY_MODE", (NavigationTypes.ListFilter) tab.getTag());
                topics.setArguments(args);
                // The child fragment manager keeps the topic list nested here, and with no back
                // stack each tab switch just swaps the list.
                getChildFragmentManager().beginTransaction().replace(R.id.forum_tabs_frame, topics).commitAllowingStateLoss();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabs.addTab(tabs.newTab().setText(R.string.forum_topics).setTag(NavigationTypes.ListFilter.StartedBy));
        tabs.addTab(tabs.newTab().setText(R.string.forum_replies).setTag(NavigationTypes.ListFilter.RepliedBy));
    }
}
