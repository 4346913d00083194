package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreChannelGroupFragment;

import k3.ExploreAdapter;

import java.util.List;

/**
 * The feeds a group can hold, one cell each with its icon, title and a check when ticked; the
 * trailing _HEADER row is a spacer.
 */
public class ExploreChannelAdapter extends RecyclerView.Adapter<ExploreChannelAdapter.ViewHolder> {
    private static final int HEADER = 0;
    private static final int CELL = 1;

    private final ApplicationContext appContext;
    private final List<ExploreChannelGroupFragment.GroupItem> items;
    private final int cellLayout;

    public ExploreChannelAdapter(ApplicationContext appContext, ExploreChannelGroupFragment fragment,
                                 List<ExploreChannelGroupFragment.GroupItem> items, int cellLayout) {
        this.appContext = appContext;
        this.items = items;
        this.cellLayout = cellLayout;
    }

    public ExploreChannelGroupFragment.GroupItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreChannelGroupFragment.GroupItem> getItems() {
        return items;
    }

    public void updateItems(List<ExploreChannelGroupFragment.GroupItem> newItems) {
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void updateItem(ExploreChannelGroupFragment.GroupItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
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
        if (holder.title == null) {
            return;
        }
        boolean dark = appContext.themeManager.isDarkTheme();
        holder.title.setText(item.title);
        holder.title.setTextColor(appContext.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
        holder.status.setText("\u2713");
        holder.status.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.itemView.setAlpha(item.selected ? 1f : 0.6f);
        ExploreAdapter.showFirstImage(holder.thumb, item.tags);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;
        final SimpleDraweeView thumb;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.home_item_title);
            status = view.findViewById(R.id.home_item_status);
            thumb = view.findViewById(R.id.home_item_thumb);
        }
    }
}
