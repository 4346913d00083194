package adapter;

import android.content.Context;

import com.ralvevan.entity.mediastore.MediaStoreItem;

import java.util.List;

import common.DateFormatter;

/**
 * One file of a media folder: its thumbnail, its title and, for audio and video, its length.
 */
public class MediaItemAdapter extends MediaStoreAdapter {
    public MediaItemAdapter(Context context, List<MediaStoreItem> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaStoreItem item = getItem(position);
        holder.title.setText(item.title);
        holder.info.setText("Local.Image".equals(item.moduleType) ? "" : DateFormatter.formatDuration(item.duration));
        bindThumb(holder, item);
    }
}
