/*
 * Loads the module's online members into rows of name and post-count text. A tap opens the profile
 * screen with both the member's name and id, so either one can identify them.
 */
package forum;

import android.content.Intent;

import com.jimtechss.R;
import com.ralvevan.activity.forum.ForumProfileActivity;

import java.util.List;

import api.ResetResult;

/**
 * The members online on a module's forum; a tap opens the member's profile.
 */
public class ForumPeopleFragment extends ForumListFragment<ResetResult.Member> {
    @Override
    public ResetResult.DataResult<List<ResetResult.Member>> load() {
        return appContext.forumClient.getOnlineUsers(moduleId);
    }

    @Override
    public String[] row(ResetResult.Member member) {
        return new String[] {member.name, getString(R.string.forum_member_row, member.postCount)};
    }

    @Override
    public void onItemClick(ResetResult.Member member) {
        startActivity(new Intent(requireContext(), ForumProfileActivity.class)
                .putExtra("ARG_MODULE_ID", moduleId)
                .putExtra("ARG_USER_NAME", member.name)
                .putExtra("ARG_USER_ID", member.id));
    }
}
