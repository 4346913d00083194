package adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jimtechss.R;
import com.ralvevan.entity.mediastore.MediaStoreItem;

import java.io.File;
import java.util.List;

/**
 * What the local media adapters share: a list of MediaStore items shown in one item layout with a
 * thumbnail, a title and a line of information.
 */
abstract class MediaStoreAdapter extends RecyclerView.Adapter<MediaStoreAdapter.ViewHolder> {
    final List<MediaStoreItem> items;
    final int layoutRes;

    MediaStoreAdapter(Context context, List<MediaStoreItem> items, int layoutRes) {
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public MediaStoreItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** The audio icon for an audio item, else the item's file as the thumbnail. */
    void bindThumb(ViewHolder holder, MediaStoreItem item) {
        if ("Local.Audio".equals(item.moduleType)) {
            holder.thumb.setActualImageResource(R.drawable.ic_audio);
        } else {
            holder.thumb.setImageURI(Uri.fromFile(new File(item.filePath)));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView thumb;
        public final TextView title;
        public final TextView info;

        ViewHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.media_thumb);
            title = view.findViewById(R.id.media_title);
            info = view.findViewById(R.id.media_info);
        }
    }
}
