package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

import api.ResetResult;
import task.BackgroundTask;

/**
 * The board statistics of a module's forum: members, topics, posts, members online, newest member.
 */
public class ForumStatisticsFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_text, container, false);
        textView = view.findViewById(R.id.forum_text);
        textView.setText(R.string.progress_title);
        new LoadStatisticsTask().execute();
        return view;
    }

    public class LoadStatisticsTask extends BackgroundTask<Void, Void, ResetResult.DataResult<ResetResult.Statistics>> {
        @Override
        public ResetResult.DataResult<ResetResult.Statistics> doInBackground(Void... voids) {
            return appContext.cleanupManager.getStatistics(moduleId);
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<ResetResult.Statistics> result) {
            if (!isAdded()) return;
            if (!result.success) {
                textView.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
                return;
            }
            ResetResult.Statistics s = result.data;
            textView.setText(getString(R.string.forum_statistics_info, s.members, s.topics, s.posts, s.online, s.newestMember));
        }
    }
}
