/*
 * Binds a List<File> to rows of the given layout: name, formatted last-modified date, size, and an
 * icon chosen from the file's MIME type. The dark or light text colours depend on whether the
 * layout is download_row_dark. The list is held by reference, so removeFile changes the caller's
 * list too, and redrawing is left to the caller. Each row's overflow button reports its current
 * adapter position to the listener set by setOnRowMenuListener.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.jimtechss.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import common.DateFormatter;
import helper.MimeTypeHelper;

/**
 * The rows of the downloads list: name, date, size and an icon by file type, with an overflow
 * button that opens the row menu.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private final Context context;
    private final List<File> files;
    private final int rowLayoutRes;
    private OnRowMenuListener onRowMenuListener;

    public interface OnRowMenuListener {
        void onRowMenu(int position, View view);
    }

    public FileListAdapter(Context context, List<File> files, int rowLayoutRes) {
        this.context = context;
        this.files = files;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setOnRowMenuListener(OnRowMenuListener listener) {
        onRowMenuListener = listener;
    }

    public File getFile(int position) {
        // Out-of-range positions yield null, including the -1 that getAdapterPosition gives for a
        // row no longer in the adapter.
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    public void removeFile(File file) {
        files.remove(file);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        File file = files.get(position);
        // The theme is read from the layout id: any layout other than download_row_dark gets the
        // light colours.
        boolean dark = rowLayoutRes == R.layout.download_row_dark;
        holder.title.setTextColor(context.getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
        holder.modified.setTextColor(context.getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer));
        holder.size.setTextColor(context.getResources().getColor(dark ? R.color.theme_dark_footer : R.color.theme_light_footer));
        holder.title.setText(file.getName());
        holder.modified.setText(DateFormatter.format(context, new Date(file.lastModified()), null));
        holder.size.setText(formatSize(file.length()));

        String mimeType = MimeTypeHelper.getMimeType(file.getPath());
        // A recycled holder may still carry the tint set for a generic file, so it is cleared
        // before every bind.
        holder.icon.clearColorFilter();
        if (mimeType != null && mimeType.contains("audio")) {
            holder.icon.setImageResource(R.drawable.ic_audio);
        } else if (mimeType != null && (mimeType.contains("image") || mimeType.contains("video"))) {
            // Images and videos show a preview decoded from the file itself; passing the old
            // controller lets Fresco reuse it for the recycled view.
            holder.icon.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.icon.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file)).build())
                    .build());
        } else {
            holder.icon.setImageResource(R.drawable.download);
            holder.icon.setColorFilter(Color.argb(200, 60, 178, 239));
        }
        // The position is read when the button is tapped, not captured at bind time, so it stays
        // right after rows move; the listener is also looked up at tap time.
        holder.menu.setOnClickListener(v -> {
            if (onRowMenuListener != null) {
                onRowMenuListener.onRowMenu(holder.getAdapterPosition(), v);
            }
        });
    }

    /** MB, KB or bytes with at most one decimal, as the downloads screen shows sizes. */
    private String formatSize(long length) {
        DecimalFormat df = new DecimalFormat("#.#");
        // Thresholds are strict: 1048576 bytes shows as 1024 KB and 1024 bytes as 1024 bytes. For
        // example, 1536 gives 1.5 KB and 3500000 gives 3.3 MB.
        if (length > 1048576) {
            return df.format(length / (double) 1048576) + " " + context.getString(R.string.megabyte_short);
        } else if (length > 1024) {
            return df.format(length / (double) 1024) + " " + context.getString(R.string.kilobyte_short);
        }
        return df.format(length) + " " + context.getString(R.string.bytes);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView modified;
        final TextView size;
        final SimpleDraweeView icon;
        final View menu;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            modified = view.findViewById(R.id.modified);
            size = view.findViewById(R.id.size);
            icon = view.findViewById(R.id.icon);
            menu = view.findViewById(R.id.context);
        }
    }
}
