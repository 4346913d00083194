/*
 * Shows the app's downloaded files as a grid in a RecyclerView and lets the user open, share,
 * delete, cancel or re-type each one. FileListLoadTask reads the file list in the background with
 * the sort order stored in the preferences, and its result rebuilds the adapter through setupGrid.
 * A tap opens a file by its MIME type, while a long press or the row menu shows a per-row action
 * dialog. isDownloading checks the DownloadManager's running downloads by title and leaves the
 * matching id in downloadId, which cancelDownload then removes. Scrolling up or down shows or
 * hides the activity's action bar and the bookmark store.
 */
package com.ralvevan.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralvevan.activity.ImageViewerActivity;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.view.ListSpacingDecoration;
import com.ralvevan.view.MultiSwipeRefreshLayout;
import com.ralvevan.view.observablescrollview.ObservableRecyclerView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import com.afollestad.materialdialogs.MaterialDialog;
import adapters.FileListAdapter;
import util.ColorUtils;
import util.DimensionUtils;
import util.ErrorLogger;
import common.FileHelper.SortOrder;
import task.BackgroundTask;
import helper.MenuTintHelper;
import helper.MimeTypeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import permission.PermissionHelper;

public class DownloadsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
    /**
     * Set in onCreate from the host activity; used to show or hide the action bar while scrolling.
     */
    public MainActivity mainActivity;
    public ApplicationContext appContext;
    public MultiSwipeRefreshLayout swipeRefresh;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;

    public FileListAdapter adapter;
    /**
     * Last orientation seen by onConfigurationChanged; -1 matches no Configuration value, so the
     * first change always counts as new.
     */
    public int orientation = -1;
    /**
     * Saved layout-manager scroll state; setupGrid restores it into the next new layout manager
     * and then clears it, so it is applied once.
     */
    public Parcelable listState;
    /**
     * Id of the running download found by the last isDownloading call, or -1 when none matched;
     * cancelDownload removes whatever id is stored here.
     */
    public int downloadId = -1;

    private void onRowClick(RecyclerView parent, int position, View view)
    {
        openFileAt(position);
    }

    /**
     * Returns true to report the long press as handled, after opening the same row menu as the
     * row's menu button.
     */
    private boolean onRowLongClick(RecyclerView parent, int position, View view)
    {
        showRowMenuAt(position);

        return true;
    }

    /**
     * Registers the tap and long-press callbacks on recyclerView; setupGrid calls it only when it
     * installs a new layout manager.
     */
    public final void attachRowListeners()
    {
        RecyclerClickSupport.from(recyclerView)
                .setOnItemClickListener((parent, position, v) -> onRowClick(parent, position, v));

        RecyclerClickSupport.from(recyclerView)
                .setOnItemLongClickListener((parent, position, v) -> onRowLongClick(parent, position, v));
    }

    /**
     * Always removes the item decoration at index 0 until none are left, so setupGrid can add its
     * one spacing decoration without stacking a second.
     */
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Looks up the file at the tapped position and opens it; a null file, such as a position with
     * no file, is ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File file = adapter.getFile(position);
            if (file != null)
                openFile(file);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Only a real orientation change saves the scroll state and drops the layout manager,
            // which makes setupGrid build a new one with a column count for the new width and
            // restore the saved position.
            if (newConfig.orientation != orientation) {
                orientation = newConfig.orientation;

                if (recyclerView != null && recyclerView.getLayoutManager() != null)
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();
                recyclerView.setLayoutManager(null);
            }
            // Reuses the existing adapter, so it depends on a load having already built one; any
            // exception, such as a null adapter, is caught and logged.
            setupGrid(false, null);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        checkPermRefresh();
    }

    /**
     * Ties this method to request code 1029, the same code passed to requestPermissions below, so
     * the EasyPermissions annotation can run it again once the read permission is granted.
     */
    @AfterPermissionGranted(1029)
    private void checkPermRefresh() {
        String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

        // Check for permission
        if (PermissionHelper.hasPermissions(getActivity(), perms)) {
            new FileListLoadTask().execute();
        } else {
            PermissionHelper.requestPermissions(getActivity(), null, 1029, perms);
        }
    }

    /**
     * Picks one, two or three columns from the screen width in dp (pixels divided by density). For
     * example, 1200 px at density 2.0 is 600 dp and gives two columns, while 1080 px at 3.0 is 360
     * dp and gives one. A new adapter is built only when createAdapter is true, but the row-menu
     * listener is set again on every call. The layout manager, spacing decoration and row
     * listeners are set up only when the RecyclerView has no layout manager.
     */
    public final void setupGrid(boolean createAdapter, List<File> fileList) {
        int columnCount = 1;
        if (getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            columnCount = 1;
            if (dpWidth >= 600) {
                columnCount = 2;
            }
            if (dpWidth >= 900) {
                columnCount = 3;
            }
        }

        if (createAdapter) {
            // The row layout follows the theme; both layouts take the same file list.
            if (appContext.themeManager.isDarkTheme())
                adapter = new FileListAdapter(appContext, fileList, R.layout.download_row_dark);
            else
                adapter = new FileListAdapter(appContext, fileList, R.layout.download_row_light);
        }

        adapter.setOnRowMenuListener(new FileListAdapter.OnRowMenuListener() {
            @Override
            public void onRowMenu(int position, View view) {
                showRowMenu(position);
            }
        });

        if (recyclerView.getLayoutManager() == null)
        {
            GridLayoutManager layoutManager = new GridLayoutManager(appContext, columnCount);

            // Every view type, and the case of a null adapter, takes a single span, so each row
            // fills exactly one column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter == null)
                        return 1;

                    int type = adapter.getItemViewType(position);
                    switch (type) {
                        case 0:
                            return 1;

                        case 1:
                            return 1;

                        case 2:
                            return 1;

                        case 3:
                            return 1;

                        default:
                            return 1;
                    }
                }
            });

            // The state saved by onConfigurationChanged or onSaveInstanceState is restored before
            // the manager is attached and then dropped, so a later rebuild starts fresh.
            if (listState != null) {
                layoutManager.onRestoreInstanceState(listState);
                listState = null;
            }

            recyclerView.setLayoutManager(layoutManager);

            clearItemDecorations();

            // Spacing depends on orientation and on whether this fragment sits inside a parent
            // fragment; see computeSpacing.
            int spacingInPixels = computeSpacing();
            ListSpacingDecoration itemDecoration = new ListSpacingDecoration(DimensionUtils.dpToPx(appContext, 0), spacingInPixels, spacingInPixels);
            recyclerView.addItemDecoration(itemDecoration);

            attachRowListeners();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both casts assume the host is a MainActivity in an app whose application object is
        // ApplicationContext; the cached appContext gives access to the theme, preferences, file
        // listing and bookmark store.
        appContext = ((ApplicationContext) getActivity().getApplicationContext());
        mainActivity = (MainActivity) getActivity();

        // Without this call the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onRefresh() {
        // Hides the refresh spinner after a fixed 1000 ms, independent of when the load below
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        new FileListLoadTask().execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Finds the views, wires pull-to-refresh and scroll callbacks, colors the background by
        // theme and starts the first load; onResume may start another load through the permission
        // check.
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        emptyView = getView().findViewById(R.id.empty);

        recyclerView = getView().findViewById(R.id.recycler);
        swipeRefresh = getView().findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollViewCallbacks(this);

        if (appContext.themeManager.isDarkTheme()) {
            view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }

        new FileListLoadTask().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_option_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_refresh);

        // The refresh icon is tinted white when white contrasts with the action-bar color,
        // otherwise grey600; the icon itself is the same in both cases.
        if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
            item.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, item, R.color.white);
        } else {
            item.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, item, R.color.grey600);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item starts its action and still falls through to the superclass result.
        switch (item.getItemId()) {

            case R.id.menu_refresh:
                new FileListLoadTask().execute();
                break;

            case R.id.menu_cancel_all:
                cancelAllDownloads();
                break;

            case R.id.menu_sortby:
                showSortDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns a spacing in pixels converted from dp: 48 in landscape and 56 in portrait, plus 50
     * dp in either case when there is a parent fragment (98 and 106).
     */
    public int computeSpacing()
    {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getParentFragment() != null) {
                return DimensionUtils.dpToPx(appContext, 98);
            } else {
                return DimensionUtils.dpToPx(appContext, 48);
            }
        } else {
            if (getParentFragment() != null) {
                return DimensionUtils.dpToPx(appContext, 106);
            } else {
                return DimensionUtils.dpToPx(appContext, 56);
            }
        }
    }

    /**
     * Builds two parallel lists, visible labels and action keys, so the dialog's itemIndex picks
     * the matching key. The middle entry depends on isDownloading: a running download gives Share,
     * Cancel download, Open as, so index 1 means CANCEL_DOWNLOAD; otherwise index 1 means DELETE.
     */
    public void showRowMenu(int position) {
        String[] items = null;
        List<String> itemList = new ArrayList<String>();
        final List<String> actionList = new ArrayList<String>();

        itemList.add(getResources().getString(R.string.share));
        actionList.add("SHARE");

        // This call also sets downloadId, which a later cancelDownload for this row relies on.
        if (isDownloading(position)) {
            itemList.add(getResources().getString(R.string.cancel_download));
            actionList.add("CANCEL_DOWNLOAD");
        }
        else {
            itemList.add(getResources().getString(R.string.delete));
            actionList.add("DELETE");
        }

        itemList.add(getResources().getString(R.string.open_as));
        actionList.add("OPEN_AS");

        items = new String[itemList.size()];
        itemList.toArray(items);

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.items(items);

        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int itemIndex, CharSequence text) {
                String action = actionList.get(itemIndex);

                if (action.equals("SHARE"))
                    shareFile(position);
                else if (action.equals("DELETE"))
                    confirmDelete(position);
                else if (action.equals("CANCEL_DOWNLOAD"))
                    cancelDownload(position);
                else if (action.equals("OPEN_AS")) {
                    File file = adapter.getFile(position);
                    if (file != null)
                        showOpenAsDialog(file);
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Queries only downloads in the running state and removes each by its id; the cursor is closed
     * after the loop.
     */
    public final void cancelAllDownloads() {
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);

        while(c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));
            downloadManager.remove(id);
        }
        c.close();
    }

    /**
     * Removes the download whose id the last isDownloading call stored, rather than looking it up
     * from position; -1 means nothing is removed.
     */
    public final void cancelDownload(int position) {
        try {
            if (downloadId != -1) {
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadId);
            }
        } catch (Exception ex) { ErrorLogger.log(ex); }
    }

    /**
     * Compares the file's name with the title of each running download. The first match stores its
     * id in downloadId and returns true, and no match resets downloadId to -1. The cursor is
     * closed on both paths, and a position with no file returns false without querying.
     */
    public final boolean isDownloading(int position) {
        File file = adapter.getFile(position);
        if (file == null)
            return false;

        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);

        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int id = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_ID));

            if (file.getName().equals(title)) {
                downloadId = id;
                c.close();
                return true;
            }
        }
        c.close();

        downloadId = -1;
        return false;
    }

    public final void openFileAt(int position) {
        openFile(adapter.getFile(position));
    }

    public final void showRowMenuAt(int position) {
        showRowMenu(position);
    }

    /**
     * The position is captured when the dialog opens. On OK the file is first removed from the
     * adapter and then deleted from disk; the list is refreshed even when no file was found, and
     * Cancel does nothing.
     */
    public final void confirmDelete(final int position) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            File file = adapter.getFile(position);
                            if (file != null) {
                                adapter.removeFile(file);
                                file.delete();
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };

            AlertDialog.Builder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
            alertDialogBuilder.setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
        }
        catch (Exception ex) { ErrorLogger.log(ex); }
    }

    public final void shareFile(int position) {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

            File file = adapter.getFile(position);
            if (file == null)
                return;

            shareIntent.setType("*/*");
            // Builds a content URI through the FileProvider whose authority is the package name
            // plus ".provider"; the read-grant flag lets the chosen app open that URI.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
        }
        catch (Exception ex) { ErrorLogger.log(ex); }
    }

    public final void showOpenAsDialog(final File file) {
        try
        {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).title(R.string.open_as).items(R.array.open_as);

            builder.itemsCallback(new MaterialDialog.ListCallback()
            {
                @Override
                public void onSelection(MaterialDialog dialog, View itemView, int itemIndex, CharSequence text)
                {
                    switch (itemIndex) {
                        case 0:
                            viewFileWithType(file, "text/*");
                            break;
                        case 1:
                            viewFileWithType(file, "audio/*");
                            break;
                        case 2:
                            viewFileWithType(file, "video/*");
                            break;
                        case 3:
                            viewFileWithType(file, "image/*");
                            break;
                        default:
                            viewFileWithType(file, "*/*");
                            break;
                    }
                }
            });

            builder.show();
        } catch (Exception ex) { ErrorLogger.log(ex); }
    }

    /**
     * setDataAndType sets the URI and the forced type together, so the chooser lists apps for that
     * type whatever the file's real extension is.
     */
    public final void viewFileWithType(File file, String type) {

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setType(type);
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);

        startActivity(Intent.createChooser(intent, getString(R.string.open_as)));
    }

    public final void openFile(File file) {
        try {
            // A null or empty MIME type falls through to the Open as dialog, so the user picks a
            // type by hand.
            String type = MimeTypeHelper.getMimeType(file.getPath());

            if (!TextUtils.isEmpty(type)) {

                // Video and audio go to the bookmark store's media player rather than to an
                // external app.
                if (type.contains("video") || type.contains("audio")) {
                    appContext.bookmarkStore.playMedia(file);
                }
                else if (type.contains("image")) {
                    // Collects every image in the adapter, in list order, and records where the
                    // tapped file sits among the images only. For example, with a.pdf, b.jpg,
                    // c.mp3 and d.png, tapping d.png gives urls [b.jpg, d.png] and selected 1.
                    int selected = 0;
                    int count = 0;
                    ArrayList<String> urls = new ArrayList<>();

                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        File listed = adapter.getFile(i);

                        if (listed != null) {
                            String filePath = listed.getPath();
                            String listedType = MimeTypeHelper.getMimeType(filePath);

                            if (listedType != null && listedType.contains("image")) {
                                urls.add(filePath);

                                if (filePath.equals(file.getPath()))
                                    selected = count;

                                count++;
                            }
                        }
                    }

                    Intent slideshow = new Intent(appContext, ImageViewerActivity.class);
                    slideshow.putExtra("SHARE_TITLE", "");
                    slideshow.putExtra("SHARE_URL", "");
                    slideshow.putExtra("SHOW_GALLERY_BUTTON", true);
                    slideshow.putExtra("SELECTED_POSITION", selected);
                    slideshow.putExtra("SHOW_DOWNLOAD", false);
                    slideshow.putStringArrayListExtra("IMAGE_LINKS", urls);
                    // Starts the viewer with request code 10013, so the result comes back to this
                    // fragment.
                    startActivityForResult(slideshow, 10013);
                } else {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, type);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, ""));
                }
            } else
                showOpenAsDialog(file);
        } catch (Exception ex) { ErrorLogger.log(ex); }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    /**
     * Scrolling up shows the action bar and the bookmark store, and scrolling down hides them; the
     * hidden-state checks keep repeated gestures in the same direction from calling show or hide
     * again.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isActionBarHidden()) {
                mainActivity.showActionBar(null);
                appContext.bookmarkStore.show();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isActionBarHidden()) {
                mainActivity.hideActionBar(null);
                appContext.bookmarkStore.hide();
            }
        }
    }

    /**
     * The checked entry comes from the stored sort index; choosing one saves it, reloads the list
     * in that order and closes the dialog. The order of R.array.sort_file_entries must match the
     * index mapping in FileListLoadTask.
     */
    public final void showSortDialog() {
        try
        {
            final CharSequence[] items = getResources().getTextArray(R.array.sort_file_entries);
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setSingleChoiceItems(items, appContext.appPrefs.getSortIndex(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    appContext.appPrefs.setSortIndex(which);
                    new FileListLoadTask().execute();
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) { ErrorLogger.log(ex); }
    }

    public class FileListLoadTask extends BackgroundTask<Void, Void, List<File>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sort index 0, 1 and 2 map to name, date and size. Any other index, or a failed listing
         * whose exception is logged, returns null, which onPostExecute shows as the empty view.
         */
        @Override
        public List<File> doInBackground(Void... params) {
            try {
                if (appContext.appPrefs.getSortIndex() == 0)
                    return appContext.networkHelper.listFiles(SortOrder.Name);
                else if (appContext.appPrefs.getSortIndex() == 1)
                    return appContext.networkHelper.listFiles(SortOrder.Date);
                else if (appContext.appPrefs.getSortIndex() == 2)
                    return appContext.networkHelper.listFiles(SortOrder.Size);
            }
            catch (Exception ex) { ErrorLogger.log(ex); }

            return null;
        }

        @Override
        public void onPostExecute(List<File> fileList) {
            super.onPostExecute(fileList);

            // A null or empty result hides the list and shows the empty view. A new adapter is
            // built on every load, so a new sort order or new files show.
            if (fileList != null && fileList.size() > 0) {

                setupGrid(true, fileList);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the layout-manager state both in listState, for setupGrid to restore, and in the
     * bundle under LIST_STATE_KEY; nothing is saved before the list has a layout manager.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
        }
    }
}
