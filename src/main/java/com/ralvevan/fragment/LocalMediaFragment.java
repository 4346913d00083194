/*
 * Shows the video, audio or image files of one MediaStore folder, passed as the parcelable
 * "MediaStoreItem" argument, in a grid. The Module found by the "ModuleId" argument decides which
 * MediaStore table is queried and which item layout and column count are used. onCreate captures
 * context, activity and folder. onActivityCreated binds the views and starts a MediaLoadTask. The
 * task loads the module and the rows, then its onPostExecute builds and attaches the adapter
 * through populateList, toggles the empty view and sets the title. Taps open images in an image
 * viewer and pass other media to the bookmark store. Scroll direction hides or shows the toolbar.
 */
package com.ralvevan.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvevan.activity.ImageViewerActivity;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Module;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.ralvevan.view.GridEqualSpacingDecoration;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import java.util.ArrayList;
import java.util.List;

import adapter.MediaItemAdapter;
import util.DimensionUtils;
import util.ErrorLogger;
import task.BackgroundTask;
import common.ModuleNameFormatter;

public class LocalMediaFragment extends Fragment implements ObservableScrollViewCallbacks {

    public TextView emptyView;
    public ObservableRecyclerView recyclerView;
    public ApplicationContext context;
    /**
     * Folder chosen by the caller: its bucketId filters the query and its title is appended to the
     * action bar title.
     */
    public MediaStoreItem mediaItem;
    public MediaItemAdapter adapter;
    public LocalMediaFolderFragment.MediaItemListener mediaListener;
    public MainActivity activity;
    /**
     * Set in MediaLoadTask.doInBackground. Until then it is null, and populateList, openItem and
     * updateTitle depend on it.
     */
    public Module module;
    public int selectedIndex = 0;
    public GridLayoutManager layoutManager;
    public int orientation;
    /**
     * Taken from the arguments before the load task starts, because doInBackground looks the
     * module up by it.
     */
    public long moduleId;

    private void onItemClick(RecyclerView parent, int position, View v) {
        openItem(position);
    }

    /**
     * Long presses go to onLongPressItem, which does nothing, and true is returned for every
     * position.
     */
    private boolean onItemLongClick(RecyclerView parent, int position, View v) {
        onLongPressItem(position);
        return true;
    }

    /**
     * Runs once the load task has items. It picks the item layout and column count from the module
     * type, adds spacing and wires click handling, and leaves attaching the adapter to
     * onPostExecute.
     */
    public final void populateList(List<MediaStoreItem> items) {

        // Audio rows use the audio item layout and every other type uses the file layout, matching
        // the single-column versus three-column choice below.
        if (module.getType().equals("Local.Audio")) {
            adapter = new MediaItemAdapter(context, items, R.layout.media_local_audio);
        } else {
            adapter = new MediaItemAdapter(context, items, R.layout.media_local_file);
        }

        int spanCount = 3;
        float spacing = 4.0F;
        if (module.getType().equals("Local.Audio")) {
            spanCount = 1;
        }
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        final int finalSpanCount = spanCount;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 0 items fill the whole row and all others take one cell. Loaded items are
                // type 1, so images and videos sit three per row and audio one per row.
                return (items != null  && items.get(position).type == 0) ? finalSpanCount : 1;
            }
        });

        int sidePad = 0;

        // Large screens add 50dp on both sides. Left padding goes from 56dp to 106dp and right
        // padding from 48dp to 98dp.
        if (activity.isLargeScreen()) {
            sidePad = 50;
        }

        int leftPad = DimensionUtils.dpToPx(context, sidePad + 56);
        int rightPad = DimensionUtils.dpToPx(context, sidePad + 48);

        recyclerView.addItemDecoration(new GridEqualSpacingDecoration(DimensionUtils.dpToPx(context, spacing), leftPad, rightPad));

        // Listeners report adapter positions, which openItem uses as indexes into the adapter.
        RecyclerClickSupport.from(recyclerView)
                .setOnItemClickListener((recyclerView, position, v) -> onItemClick(recyclerView, position, v));

        RecyclerClickSupport.from(recyclerView)
                .setOnItemLongClickListener((recyclerView, position, v) -> onItemLongClick(recyclerView, position, v));
    }

    /**
     * Image modules open the viewer with every loaded path. Video and audio hand only the tapped
     * item to the bookmark store.
     */
    public final void openItem(int pos) {
        if (module.getType().equals("Local.Image")) {
            ArrayList<String> urls = new ArrayList<>();
            // For images, filePath holds the DATA column, so the viewer receives every file path in
            // adapter order. SELECTED_POSITION then points at the tapped image.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                urls.add(adapter.getItem(i).filePath);
            }

            Intent imageIntent = new Intent(context, ImageViewerActivity.class);

            imageIntent.putExtra("SHARE_TITLE", "");
            imageIntent.putExtra("SHARE_URL", "");
            imageIntent.putExtra("SHOW_GALLERY_BUTTON", true);
            imageIntent.putExtra("SELECTED_POSITION", pos);
            imageIntent.putExtra("SHOW_DOWNLOAD", false);
            imageIntent.putStringArrayListExtra("IMAGE_LINKS", urls);
            startActivityForResult(imageIntent, 10013);
        } else {
            // Video and audio items are passed on whole, carrying their file path, duration and
            // module type.
            context.bookmarkStore.openMedia(adapter.getItem(pos));
        }
    }

    public final void onLongPressItem(int pos) {

    }

    /**
     * Sets the title to the formatted module name, " - " and the folder title. It is skipped while
     * module is null.
     */
    public void updateTitle() {
        try {
            if (module != null) {

                String title = ModuleNameFormatter.format(context, module.getName()) + " - " + mediaItem.title;
                activity.setActionBarTitle(title);
            }
        } catch (Exception ex) {
            String message = ex.getMessage();
            // Exceptions without a message are not logged.
            if (message != null) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Fills items with the rows of one folder from the MediaStore table that matches the module
     * type, then shows them. items is written in doInBackground and read in onPostExecute.
     */
    public class MediaLoadTask extends BackgroundTask<Void, Void, Void> {
        public List<MediaStoreItem> items = new ArrayList<>();
        public Cursor cursor;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The empty message stays hidden while the query runs so it does not flash before
            // results appear.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                // Loaded here because the table choice below depends on the module type.
                module = context.dbManager.getModule(moduleId);

                // The three branches differ only in the MediaStore table. Each uses the same
                // column order, so the shared read loop below works for all of them.
                if (module.getType().equals("Local.Video")) {
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
                    String sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
                    // The folder argument's bucketId selects the files. Newest files come
                    // first by DATE_ADDED.
                    cursor = context.getContentResolver().query(uri, projection, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(mediaItem.bucketId)}, sortOrder);
                } else if (module.getType().equals("Local.Audio")) {
                    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, MediaStore.Audio.Media.BUCKET_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
                    String sortOrder = MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC";
                    // Same bucket filter and newest-first order as the video branch.
                    cursor = context.getContentResolver().query(uri, projection, MediaStore.Audio.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(mediaItem.bucketId)}, sortOrder);
                } else if (module.getType().equals("Local.Image")) {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DURATION};
                    String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
                    cursor = context.getContentResolver().query(uri, projection, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(mediaItem.bucketId)}, sortOrder);
                }

                MediaStoreItem item;
                // A module type that matches none of the three branches leaves cursor null.
                // moveToNext then throws, the exception is logged and the list stays empty.
                while (cursor.moveToNext()) {
                    item = new MediaStoreItem();
                    // Index 1 is BUCKET_ID, 2 DATA, 3 TITLE and 4 DURATION, so duration holds the
                    // DURATION value.
                    item.bucketId = cursor.getString(1);
                    item.title = cursor.getString(3);
                    item.filePath = cursor.getString(2);
                    item.duration = cursor.getInt(4);

                    // Type 1 gives each item one grid cell in getSpanSize.
                    item.type = 1;
                    item.moduleType = module.getType();
                    items.add(item); // Adding to the list
                }

            } catch (Exception e) {
                // Failures are only logged. The items read so far are still shown, or the empty
                // view if there are none.
                ErrorLogger.log(e);
            } finally {
                // Closed on success and failure alike, including when the exception came mid-loop.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // After detaching, results are dropped so no view of a gone fragment is touched.
                if (!isAdded()) {
                    return;
                }

                // The adapter is created only on the first completion, or again if the recycler
                // view has none attached.
                if (adapter == null || recyclerView.getAdapter() == null) {
                    populateList(items);
                }

                // An empty folder hides the list. Otherwise the adapter is attached if missing and
                // the list is made visible.
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }

                emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

                // The title needs module, so it is set only after the task has loaded it.
                updateTitle();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Context, activity and folder must be set here because onActivityCreated and the load
        // task use them.
        context = (ApplicationContext) getActivity().getApplicationContext();
        activity = (MainActivity) getActivity();
        mediaListener = context.bookmarkStore.getMediaListener();
        mediaItem = getArguments().getParcelable("MediaStoreItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // getView and findViewById below work only because onCreateView has already returned
            // the inflated layout.
            moduleId = getArguments().getLong("ModuleId");
            View view = getView();

            if (context.themeManager.isDarkTheme()) {
                view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            activity.updateToolbar();

            recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            emptyView = view.findViewById(R.id.empty);
            if (context.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
            }

            // Started last, after both views are bound, because the task's pre- and post-execute
            // steps use them.
            new MediaLoadTask().execute();

            orientation = getActivity().getResources().getConfiguration().orientation;

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the application context reports it is not ready, resuming asks the activity to
        // rebuild its navigation.
        if (!context.isReady) {
            activity.refreshNavigation();
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The toolbar and bookmark store are hidden on an upward scroll and shown on a downward
        // one. Each happens only when the toolbar is not already in that state.
        if (scrollState == ScrollState.UP) {
            if (activity.isToolbarVisible()) {
                activity.hideToolbar(null);
                context.bookmarkStore.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!activity.isToolbarVisible()) {
                activity.showToolbar(null);
                context.bookmarkStore.show();
            }
        }
    }

}
