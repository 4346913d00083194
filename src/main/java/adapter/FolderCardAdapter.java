package adapter;

import android.content.Context;

import com.ralvevan.entity.mediastore.MediaStoreItem;

import java.util.List;

/**
 * One media folder: its name, its number of files and its newest file as the thumbnail.
 */
public class FolderCardAdapter extends MediaStoreAdapter {
    public FolderCardAdapter(Context context, List<MediaStoreItem> items, int layoutRes) {
        super(context, items, layoutRes);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MediaStoreItem item = getItem(position);
        holder.title.setText(item.title);
        holder.info.setText(String.valueOf(item.fileCount));
        bindThumb(holder, item);
    }
}
