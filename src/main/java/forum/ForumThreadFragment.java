package forum;

import android.content.Intent;
import android.text.Html;

import com.ralvevan.activity.forum.ForumProfileActivity;

import java.util.List;

import api.ResetResult;

/**
 * The posts of one topic (ARG_TOPIC_ID in board ARG_FORUM_ID) under its title. A tap on a post
 * opens its author's profile.
 */
public class ForumThreadFragment extends ForumListFragment<ResetResult.Post> {
    @Override
    public ResetResult.DataResult<List<ResetResult.Post>> load() {
        return withHeader(appContext.forumClient.getThread(moduleId, requireArguments().getString("ARG_TOPIC_ID")),
                thread -> thread.posts, thread -> thread.topic.title);
    }

    @Override
    public String[] row(ResetResult.Post post) {
        return new String[] {post.author, Html.fromHtml(post.body).toString()};
    }

    @Override
    public void onItemClick(ResetResult.Post post) {
        startActivity(new Intent(requireContext(), ForumProfileActivity.class)
                .putExtra("ARG_MODULE_ID", moduleId)
                .putExtra("ARG_USER_NAME", post.author)
                .putExtra("ARG_USER_ID", post.authorId));
    }
}
