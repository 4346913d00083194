/*
 * Lists the feeds of a group in a RecyclerView. Rows whose type is "_HEADER" use the header
 * layout, and all others use the given cell layout. A cell shows its title in the theme's title
 * colour and its icon. A selected cell shows a check at full opacity; an unselected one shows no
 * check at 60% opacity. updateItems swaps the contents of the shared list in place and redraws
 * every row.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreChannelGroupFragment;

import java.util.List;

/**
 * The feeds a group can hold, one cell each with its icon, title and a check when ticked; the
 * trailing _HEADER row is a spacer.
 */
public class ExploreChannelAdapter extends ExploreRowAdapter<ExploreChannelGroupFragment.GroupItem> {
    private static final int HEADER = 0;
    private static final int CELL = 1;

    private final ApplicationContext appContext;
    private final int cellLayout;

    public ExploreChannelAdapter(ApplicationContext appContext, ExploreChannelGroupFragment fragment,
                                 List<ExploreChannelGroupFragment.GroupItem> items, int cellLayout) {
        super(items);
        this.appContext = appContext;
        this.cellLayout = cellLayout;
    }

    public List<ExploreChannelGroupFragment.GroupItem> getItems() {
        return items;
    }

    public void updateItems(List<ExploreChannelGroupFragment.GroupItem> newItems) {
        // Passing the adapter's own list skips the copy, since clearing it first would also empty
        // the source and leave no rows; either way all rows redraw.
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return "_HEADER".equals(items.get(position).type) ? HEADER : CELL;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(viewType == HEADER ? R.layout.explore_list_header : cellLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExploreChannelGroupFragment.GroupItem item = items.get(position);
        // A row whose layout has no title view is left as inflated.
        if (holder.title == null) {
            return;
        }
        boolean dark = appContext.themeManager.isDarkTheme();
        holder.title.setText(item.title);
        holder.title.setTextColor(appContext.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
        holder.status.setText("\u2713");
        holder.status.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.itemView.setAlpha(item.selected ? 1f : 0.6f);
        showFirstImage(holder.thumb, item.images);
    }
}
