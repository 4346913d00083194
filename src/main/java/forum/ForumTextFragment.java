package forum;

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
 * A forum screen that loads one answer from the forum client off the main thread and shows it as
 * text, or the forum's message when the load fails.
 */
public abstract class ForumTextFragment<T> extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView textView;

    /** Runs off the main thread. */
    public abstract ResetResult.DataResult<T> load();

    public abstract void show(T data);

    /** The screen's layout; the text shows in its forum_text view. */
    public int layout() {
        return R.layout.forum_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(layout(), container, false);
        textView = view.findViewById(R.id.forum_text);
        textView.setText(R.string.progress_title);
        textView.setVisibility(View.VISIBLE);
        new LoadTask().execute();
        return view;
    }

    public class LoadTask extends BackgroundTask<Void, Void, ResetResult.DataResult<T>> {
        @Override
        public ResetResult.DataResult<T> doInBackground(Void... voids) {
            return load();
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<T> result) {
            if (!isAdded()) return;
            if (!result.success) {
                textView.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
                return;
            }
            show(result.data);
        }
    }
}
