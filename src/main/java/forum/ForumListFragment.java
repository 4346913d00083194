/*
 * Runs a subclass's load on a background task and turns the items it returns into a two-line
 * SimpleAdapter. Taps are routed to onItemClick by list position. The empty view shows progress,
 * then "no items" or the error text. withHeader lets subclasses whose answer wraps a list take out
 * the list and show a title above it.
 */
package forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import api.ResetResult;
import task.BackgroundTask;

/**
 * A forum list screen: loads its rows from the forum client off the main thread and shows them two
 * lines each, or the forum's message when the load fails.
 */
public abstract class ForumListFragment<T> extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public TextView headerView;
    public ListView listView;
    public TextView emptyView;
    /**
     * This must stay in the same order as the adapter rows, because taps index it by position. It
     * is replaced as a whole after each load.
     */
    public List<T> items = new ArrayList<>();

    /** Runs off the main thread. */
    public abstract ResetResult.DataResult<List<T>> load();

    /** The two lines of an item's row. */
    public abstract String[] row(T item);

    public void onItemClick(T item) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        // Bundle.getLong gives 0 when the argument is missing.
        moduleId = requireArguments().getLong("ARG_MODULE_ID");
        View view = inflater.inflate(R.layout.forum_list, container, false);
        headerView = view.findViewById(R.id.forum_list_header);
        listView = view.findViewById(R.id.forum_list);
        emptyView = view.findViewById(R.id.forum_list_empty);
        listView.setEmptyView(emptyView);
        // Taps use the list position to index items.
        listView.setOnItemClickListener((parent, v, position, id) -> onItemClick(items.get(position)));
        // Each new view starts a fresh load.
        reload();
        return view;
    }

    /** The list held in a loaded result, with its outcome; on success the header shows the title. */
    public <R> ResetResult.DataResult<List<T>> withHeader(ResetResult.DataResult<R> loaded, Function<R, List<T>> list, Function<R, String> title) {
        // Success and message are copied over, and the message is also stored as errorMessage. The
        // data is only filled on success.
        ResetResult.DataResult<List<T>> result = new ResetResult.DataResult<>();
        result.success = loaded.success;
        result.message = result.errorMessage = loaded.message;
        if (loaded.success) {
            result.data = list.apply(loaded.data);
            // The view is touched on the UI thread because this runs inside load, off the main
            // thread. On failure the header stays hidden.
            requireActivity().runOnUiThread(() -> {
                headerView.setText(title.apply(loaded.data));
                headerView.setVisibility(View.VISIBLE);
            });
        }
        return result;
    }

    public void reload() {
        // Shown in the empty view until the result arrives.
        emptyView.setText(R.string.progress_title);
        // Earlier tasks are not cancelled; whichever finishes last sets the list.
        new LoadTask().execute();
    }

    public class LoadTask extends BackgroundTask<Void, Void, ResetResult.DataResult<List<T>>> {
        @Override
        public ResetResult.DataResult<List<T>> doInBackground(Void... voids) {
            return load();
        }

        @Override
        public void onPostExecute(ResetResult.DataResult<List<T>> result) {
            // The fragment may have been detached while loading, and getString or requireContext
            // would then throw.
            if (!isAdded()) return;
            // A failure or null data clears the list, so stale rows are not left showing.
            items = result.success && result.data != null ? result.data : new ArrayList<>();
            if (result.success) {
                emptyView.setText(R.string.no_items);
            } else {
                emptyView.setText(result.message != null ? result.message : getString(R.string.standard_error_message));
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (T item : items) {
                String[] lines = row(item);
                Map<String, String> row = new HashMap<>();
                // The keys "1" and "2" map to text1 and text2 below, so row must return at least
                // two strings.
                row.put("1", lines[0]);
                row.put("2", lines[1]);
                rows.add(row);
            }
            listView.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                    new String[] {"1", "2"}, new int[] {android.R.id.text1, android.R.id.text2}));
        }
    }
}
