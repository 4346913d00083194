/*
 * Shows a list of feed articles. onCreateView sets up the list and starts LoadTask. In the
 * background the task either parses the preview URL directly, or reads the stored items of one
 * module (or of every module in a feed group), and sorts them with NEWEST_FIRST. onPostExecute
 * swaps the result into items, which ItemAdapter reads, and shows the empty text on failure or
 * when nothing was found. Tapping a row passes the item to openItem.
 */
package com.ralvevan.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jimtechss.R;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;
import com.ralvevan.data.Module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parser.FeedParser;
import parser.ParseResult;
import json.JsonMapper;
import model.GroupSettings;
import task.BackgroundTask;
import util.ErrorLogger;

/**
 * The article list of a feed module ("ModuleId"), newest first, or in preview mode ("DisplayType" =
 * "Preview") the articles of a feed URL that is not subscribed ("PreviewLink", "PreviewTitle",
 * "PreviewImages").
 */
public class ContentFragment extends Fragment {
    public ApplicationContext appContext;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public ItemAdapter adapter;
    public List<FeedItem> items = new ArrayList<FeedItem>();
    /** Image of each item's feed, for items without their own thumbnail. */
    public Map<Long, String> feedImages = new HashMap<Long, String>();
    /**
     * Image of the previewed feed. It comes from the first "PreviewImages" entry or, failing that,
     * from the parsed feed, and is used for every preview item without a thumbnail.
     */
    public String previewImage;

    public boolean isPreview() {
        return getArguments() != null && "Preview".equals(getArguments().getString("DisplayType"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.content_fragment, container, false);
        recyclerView = view.findViewById(R.id.content_recycler);
        emptyView = view.findViewById(R.id.content_empty);
        // The adapter is attached before loading starts, so the list draws empty (items starts as
        // an empty list) until onPostExecute fills it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        if (isPreview()) {
            getActivity().setTitle(getArguments().getString("PreviewTitle"));
            ArrayList<String> images = getArguments().getStringArrayList("PreviewImages");
            // Set before LoadTask runs, so an image from the arguments takes priority; the task
            // only uses the feed's own image while this is still null.
            if (images != null && images.size() > 0) previewImage = images.get(0);
        }
        new LoadTask().execute();
        return view;
    }

    /** Back from a preview, the main screen shows its module's name again. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isPreview() && getActivity() instanceof MainActivity) getActivity().setTitle(appContext.currentModule.getName());
    }

    /** An item with an audio or video enclosure goes to the player; any other opens its link. */
    public void openItem(FeedItem item) {
        try {
            String type = item.getEnclosureType();
            // Matching is by MIME prefix, so "audio/mpeg" or "video/mp4" qualify. If no player is
            // set, even a media item falls through to opening its link.
            if (item.getEnclosureLink() != null && type != null && (type.startsWith("audio") || type.startsWith("video"))
                    && appContext.bookmarkStore.player != null) {
                appContext.bookmarkStore.player.playItem(item);
            } else if (item.getLink() != null) {
                appContext.openUrl(item.getLink());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public class LoadTask extends BackgroundTask<Void, Void, List<FeedItem>> {
        @Override
        public List<FeedItem> doInBackground(Void... params) {
            try {
                if (isPreview()) {
                    Feed feed = new Feed();
                    feed.setLink(getArguments().getString("PreviewLink"));
                    ParseResult result = FeedParser.parseAny(appContext, feed);
                    // A failed parse returns null, which onPostExecute turns into the "feed
                    // failed" message rather than "no items".
                    if (result.getStatus() != ParseResult.Status.Success) return null;
                    if (previewImage == null) previewImage = result.getFeed().getImageLink();
                    // The parsed items are copied into a new list before sorting, so the parser's
                    // own list is not reordered.
                    List<FeedItem> parsed = new ArrayList<FeedItem>(result.getItems());
                    Collections.sort(parsed, NEWEST_FIRST);
                    return parsed;
                }
                // a feed group merges the items of the feed modules in its settings
                Long moduleId = getArguments().getLong("ModuleId");
                Module module = appContext.dbManager.getModule(moduleId);
                // A plain module reads only its own items; a "FeedGroup" replaces this list with
                // the module ids from its JSON settings.
                List<Long> moduleIds = Collections.singletonList(moduleId);
                if (module != null && "FeedGroup".equals(module.getType())) {
                    moduleIds = ((GroupSettings) new JsonMapper().fromJson(module.getJsonData(), GroupSettings.class)).moduleIds;
                }
                for (Feed feed : appContext.dbManager.getFeeds()) {
                    // Only feeds of the listed modules contribute images, keyed by feed id for the
                    // adapter's fallback.
                    if (moduleIds.contains(feed.getModuleId())) feedImages.put(feed.getFeedId(), feed.getImageLink());
                }
                List<FeedItem> stored = new ArrayList<FeedItem>();
                // Items of each module are appended and then sorted together, so a group shows one
                // merged timeline.
                for (Long id : moduleIds) stored.addAll(appContext.dbManager.getFeedItems(id));
                Collections.sort(stored, NEWEST_FIRST);
                return stored;
            } catch (Exception e) {
                ErrorLogger.log(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(List<FeedItem> result) {
            // The task can finish after the fragment has left its activity; there is then nothing
            // to update.
            if (!isAdded()) return;
            items = result != null ? result : new ArrayList<FeedItem>();
            adapter.notifyDataSetChanged();
            // The text is set even when it stays hidden. A null result means loading or parsing
            // failed; an empty list means there is nothing to show.
            emptyView.setText(result == null ? R.string.content_feed_failed : R.string.content_no_items);
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    static final Comparator<FeedItem> NEWEST_FIRST = new Comparator<FeedItem>() {
        @Override
        public int compare(FeedItem a, FeedItem b) {
            // Items without a date count as time 0 and so sink to the end. Comparing y to x puts
            // the later time first.
            long x = a.getPubDate() == null ? 0 : a.getPubDate().getTime();
            long y = b.getPubDate() == null ? 0 : b.getPubDate().getTime();
            return Long.compare(y, x);
        }
    };

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final FeedItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // Relative time at minute resolution, such as "5 minutes ago"; undated items get an
            // empty date.
            holder.date.setText(item.getPubDate() == null ? "" :
                    DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            String image = item.getThumbnail();
            // The picture falls back in this order: the item's own thumbnail, then the preview
            // image in preview mode, or otherwise the image of the item's feed from feedImages,
            // else null.
            if (image == null) image = isPreview() ? previewImage : item.getFeed() == null ? null : feedImages.get(item.getFeed().getFeedId());
            holder.image.setImageURI(image);
            // The listener is set on every bind because holders are recycled; it captures the item
            // bound now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView date;

        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.content_item_image);
            title = view.findViewById(R.id.content_item_title);
            date = view.findViewById(R.id.content_item_date);
        }
    }
}
