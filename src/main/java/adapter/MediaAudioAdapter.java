/*
 * Binds one audio item per row: its title, its duration formatted by DateFormatter, and its
 * thumbnail loaded from thumbnailPath.
 */
package adapter;

import android.content.Context;

import com.jimtechss.R;
import com.ralvevan.entity.mediastore.MediaStoreItem;

import java.util.List;

import common.DateFormatter;

/**
 * One audio file of a folder: its album art, its title and its length.
 */
public class MediaAudioAdapter extends MediaStoreAdapter {
    public MediaAudioAdapter(Context context, List<MediaStoreItem> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaStoreItem item = getItem(position);
        holder.title.setText(item.title);
        holder.info.setText(DateFormatter.formatDuration(item.duration));
        // The audio icon shows until the thumbnail has loaded.
        holder.thumb.getHierarchy().setPlaceholderImage(R.drawable.ic_audio);
        holder.thumb.setImageURI(item.thumbnailPath);
    }
}
