/*
 * Shows explore rows in a RecyclerView and picks a layout from each row's type string: padding
 * header, search box, group title, or, for any other type, a cell in the layout passed in. The
 * search box forwards the keyboard's search action to the fragment with the trimmed query. Binding
 * fills only the views the row's layout contains, since the shared ViewHolder leaves absent ones
 * null, and colours text with the dark or light title colour chosen at construction. The list
 * given to the constructor is the one shown and the one setItems rewrites.
 */
package adapter;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreFragment;
import com.ralvevan.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore grid: padding rows (_HEADER), the search box (_SEARCH), section titles (_GROUP) and
 * one cell per feed or module with its icon, title and subscription mark.
 */
public class ExploreAdapter extends ExploreRowAdapter<ExploreFragment.RowItem> {
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int HEADER = 0;
    private static final int SEARCH = 1;
    private static final int GROUP = 2;
    private static final int CELL = 3;

    private final ApplicationContext appContext;
    private final ExploreFragment fragment;
    private final int cellLayout;
    /**
     * When set, subtitles stay hidden even when the row has one.
     */
    private final boolean compactLayout;
    private final boolean darkLook;

    public ExploreAdapter(ApplicationContext appContext, ExploreFragment fragment, ArrayList<ExploreFragment.RowItem> items,
                          int cellLayout, boolean compactLayout, boolean darkLook) {
        super(items);
        this.appContext = appContext;
        this.fragment = fragment;
        this.cellLayout = cellLayout;
        this.compactLayout = compactLayout;
        this.darkLook = darkLook;
    }

    /**
     * Replaces the rows in place and redraws everything; null leaves the list empty.
     */
    public void setItems(List<ExploreFragment.RowItem> rows) {
        items.clear();
        if (rows != null) {
            items.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).type;
        if ("_HEADER".equals(type)) return HEADER;
        if ("_SEARCH".equals(type)) return SEARCH;
        if ("_GROUP".equals(type)) return GROUP;
        // Any type other than the three markers, including null, is a cell.
        return CELL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            return new ViewHolder(inflater.inflate(R.layout.explore_list_header, parent, false));
        }
        if (viewType == GROUP) {
            return new ViewHolder(inflater.inflate(R.layout.explore_list_group, parent, false));
        }
        if (viewType == SEARCH) {
            ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.explore_list_search, parent, false));
            final ClearableEditText search = holder.itemView.findViewById(R.id.search_edittext);
            search.setClearIconLocation(appContext.isRtl() ? ClearableEditText.Location.LEFT : ClearableEditText.Location.RIGHT);
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is handled and consumed; returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        fragment.search(search.getText().toString().trim());
                        return true;
                    }
                    return false;
                }
            });
            return holder;
        }
        return new ViewHolder(inflater.inflate(cellLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExploreFragment.RowItem item = items.get(position);
        int textColor = appContext.getResources().getColor(darkLook ? R.color.theme_dark_title : R.color.theme_light_title);
        if (holder.title != null) {
            holder.title.setText(item.title);
            holder.title.setTextColor(textColor);
            // A row marked right-to-left forces RTL text; otherwise the direction follows the
            // parent.
            holder.title.setTextDirection(item.isRtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_INHERIT);
        }
        if (holder.search != null) {
            holder.search.setTextColor(textColor);
        }
        if (holder.subtitle != null) {
            holder.subtitle.setText(item.subtitle);
            holder.subtitle.setTextColor(textColor);
            // Hidden when the row has no subtitle or the layout is compact; shown otherwise.
            holder.subtitle.setVisibility(item.subtitle == null || compactLayout ? View.GONE : View.VISIBLE);
        }
        if (holder.status != null) {
            // A subscribed row shows a check; one that can be subscribed shows its label ("+").
            holder.status.setText(item.isAdded ? "\u2713" : item.statusLabel);
            holder.status.setTextColor(textColor);
            // Visible for an added row, which shows the check, or for a row with a non-empty
            // label; a row that is neither added nor labelled shows nothing.
            holder.status.setVisibility(item.isAdded || (item.statusLabel != null && item.statusLabel.length() > 0) ? View.VISIBLE : View.GONE);
        }
        if (holder.thumb != null) {
            // Icons load through the shared helper, which leaves the view untouched when the row
            // has no images.
            showFirstImage(holder.thumb, item.images);
        }
    }
}
