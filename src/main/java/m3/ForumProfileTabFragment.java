package m3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumNewMessageActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.context.NavigationTypes;

import java.text.DateFormat;
import java.util.Date;

import api.ResetResult;
import task.BackgroundTask;

/**
 * A member's profile (ARG_USER_NAME or ARG_USER_ID) with tabs of the topics they started and the
 * topics they replied to, and a button to write them a message.
 */
public class ForumProfileTabFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView header;
    public Button sendButton;
    public TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_tabs, container, false);
        header = view.findViewById(R.id.forum_tabs_header);
        header.setText(R.string.progress_title);
        header.setVisibility(View.VISIBLE);
        sendButton = view.findViewById(R.id.forum_tabs_send);
        tabs = view.findViewById(R.id.forum_tabs);
        new LoadProfileTask().execute();
        return view;
    }

    public class LoadProfileTask extends BackgroundTask<Void, Void, ResetResult.DataResult<ResetResult.Member>> {
        @Override
        public ResetResult.DataResult<ResetResult.Member> doInBackground(Void... voids) {
            return appContext.cleanupManager.getUser(moduleId, requireArguments().getString("ARG_USER_NAME"),
                    requireArguments().getString("ARG_USER_ID"));
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<ResetResult.Member> result) {
            if (!isAdded()) return;
            if (!result.success) {
                header.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
                return;
            }
            ResetResult.Member member = result.data;
            header.setText(getString(R.string.forum_member_info, member.name, member.postCount,
                    DateFormat.getDateInstance().format(new Date(member.joined))));
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(v -> startActivity(new Intent(requireContext(), ForumNewMessageActivity.class)
                    .putExtra("ARG_MODULE_ID", moduleId)
                    .putExtra("ARG_USER_NAME", member.name)));
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Fragment topics = new ForumListeners();
                    Bundle args = new Bundle();
                    args.putLong("ARG_MODULE_ID", moduleId);
                    args.putString("ARG_SEARCH_QUERY", member.name);
                    args.putSerializable("ARG_DISPLAY_MODE", (NavigationTypes.ListFilter) tab.getTag());
                    topics.setArguments(args);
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
}
