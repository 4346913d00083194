package adapter;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.jimtechss.R;
import com.ralvevan.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an explore list (ExploreAdapter, ExploreChannelAdapter): the list it shows and
 * the views of a row, each absent where the row's layout has none, and the loading of a row's icon.
 */
public abstract class ExploreRowAdapter<T> extends RecyclerView.Adapter<ExploreRowAdapter.ViewHolder> {
    protected final List<T> items;

    protected ExploreRowAdapter(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void updateItem(T item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Shows the first of the images that loads; an empty or missing list leaves the view as it is. */
    public static void showFirstImage(SimpleDraweeView thumb, List<String> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        List<ImageRequest> requests = new ArrayList<ImageRequest>();
        for (String image : images) {
            if (image != null) {
                requests.add(ImageRequest.fromUri(Uri.parse(image)));
            }
        }
        thumb.setController(Fresco.newDraweeControllerBuilder()
                .setFirstAvailableImageRequests(requests.toArray(new ImageRequest[0]))
                .setOldController(thumb.getController())
                .build());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;
        public final TextView status;
        public final SimpleDraweeView thumb;
        public final ClearableEditText search;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.home_item_title);
            subtitle = view.findViewById(R.id.home_item_subtitle);
            status = view.findViewById(R.id.home_item_status);
            thumb = view.findViewById(R.id.home_item_thumb);
            search = view.findViewById(R.id.search_edittext);
        }
    }
}
