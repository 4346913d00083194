package fragment;

import com.jimtechss.R;

import api.ResetResult;
import forum.ForumTextFragment;

/**
 * The board statistics of a module's forum: members, topics, posts, members online, newest member.
 */
public class ForumStatisticsFragment extends ForumTextFragment<ResetResult.Statistics> {
    @Override
    public ResetResult.DataResult<ResetResult.Statistics> load() {
        return appContext.forumClient.getStatistics(moduleId);
    }

    @Override
    public void show(ResetResult.Statistics statistics) {
        textView.setText(getString(R.string.forum_statistics_info, statistics.members, statistics.topics, statistics.posts, statistics.online, statistics.newestMember));
    }
}
