/*
 * Lists the downloaded files returned by the application's network helper. The user can open,
 * share, delete or re-open them with a chosen MIME type, and can cancel running DownloadManager
 * jobs. onCreate themes the screen and starts LoadFilesTask, whose onPostExecute builds a fresh
 * FileAdapter and shows either the list or the empty view; the same task reruns on swipe refresh,
 * on the refresh menu item and after a sort change. Row taps go through openFileByType, while the
 * row menu and the context menu both route a list position into shareFile, confirmDelete and
 * cancelDownload. A running download is tied to a row only by equal file name and download title,
 * and isDownloading stores the matched download id in pendingDownloadId for cancelDownload to use.
 */
package com.ralvevan.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.metadata.MetadataModule;
import com.ralvevan.view.MultiSwipeRefreshLayout;
import com.ralvevan.view.observablescrollview.ObservableListView;
import com.ralvevan.view.observablescrollview.ObservableScrollViewCallbacks;
import com.ralvevan.view.observablescrollview.ScrollState;
import com.jimtechss.R;

import com.afollestad.materialdialogs.MaterialDialog;

import base.BaseActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.ColorUtils;
import common.DateFormatter;
import util.DimensionUtils;
import util.ErrorLogger;

import helper.LocaleHelper;
import common.FileHelper.SortOrder;

import androidx.core.text.TextUtilsCompat;

import tr.xip.errorview.ErrorView;

import task.BackgroundTask;
import helper.MenuTintHelper;
import helper.MimeTypeHelper;
import common.ModuleNameFormatter;

public class DownloadActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

    /**
     * Shared by every instance of the activity; onRefresh posts the delayed runnable that hides
     * the refresh spinner on it.
     */
    static final Handler handler = new Handler();
    /**
     * Set at the very start of onCreate, before any other member reads it.
     */
    public ApplicationContext applicationContext;
    private Toolbar toolbar;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private ObservableListView listView;
    private ErrorView emptyView;
    private MetadataModule metadata;
    /**
     * Replaced by a new instance on each load that returns files and null until then; the
     * listeners read this field at click time, so they see whichever adapter is current.
     */
    private FileAdapter adapter;
    /**
     * The clicked position is used directly as an index into the current adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            File item = adapter.getItem(position);
            openFileByType(item);
        }
    };
    /**
     * Id of the running download last matched by isDownloading, or -1 after a miss; cancelDownload
     * reads it right after calling isDownloading, so those two calls must stay in that order.
     */
    private int pendingDownloadId = -1;

    /**
     * Queries DownloadManager for jobs in the running state only and removes each one by its id;
     * pending, paused and finished jobs are left alone.
     */
    private void cancelAllDownloads() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            downloadManager.remove(id);
        }
        cursor.close();
    }

    /**
     * Removes the running download of the row at pos, matched by isDownloading. When none is
     * running, nothing is removed.
     */
    private void cancelDownload(int pos) {
        try {
            if (isDownloading(pos)) {
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // isDownloading has just refreshed pendingDownloadId, so this removes the download
                // whose title equals this row's file name.
                downloadManager.remove(pendingDownloadId);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Asks before deleting. The same listener serves both buttons and acts only on the positive
     * one, so Cancel just closes the dialog.
     */
    private void confirmDelete(int position) {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK button clicked
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The position is resolved to a file only once OK is pressed; the row
                        // leaves the adapter, then the file is deleted from storage and the list
                        // is redrawn.
                        File item = adapter.getItem(position);
                        adapter.remove(item);
                        item.delete();
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(DownloadActivity.this);
            builder.setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), dialogClickListener).setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the item menu dialog
     */
    public void showItemMenu(final int position) {
        // labels and identifiers are filled in step so that a dialog index maps to an action key:
        // while the row is downloading the items are Share, Cancel download, Open as, and index 1
        // yields CANCEL_DOWNLOAD.
        List<String> labels = new ArrayList<String>();
        final List<String> identifiers = new ArrayList<String>();

        labels.add(getResources().getString(R.string.share));
        identifiers.add("SHARE");

        // Delete and Cancel download exclude each other; this check also sets pendingDownloadId as
        // of the moment the menu opens.
        if (isDownloading(position)) {
            labels.add(getResources().getString(R.string.cancel_download));
            identifiers.add("CANCEL_DOWNLOAD");
        } else {
            labels.add(getResources().getString(R.string.delete));
            identifiers.add("DELETE");
        }

        labels.add(getResources().getString(R.string.open_as));
        identifiers.add("OPEN_AS");

        String[] labelArray = new String[labels.size()];
        labels.toArray(labelArray);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.items(labelArray);
        builder.itemsCallback(new MaterialDialog.ListCallback() {

            @Override
            public void onSelection(MaterialDialog dialog, View view, int itemIndex, CharSequence charSequence) {

                // Routing by key rather than by index keeps the mapping right whichever middle
                // item was added.
                String identifier = identifiers.get(itemIndex);
                if (identifier.equals("SHARE")) {
                    shareFile(position);
                } else if (identifier.equals("DELETE")) {
                    confirmDelete(position);
                } else if (identifier.equals("CANCEL_DOWNLOAD")) {
                    cancelDownload(position);
                } else if (identifier.equals("OPEN_AS")) {
                    File item = adapter.getItem(position);
                    showOpenAsDialog(item);
                }
                dialog.dismiss();
            }

        });
        builder.show();
    }

    /**
     * Indicates if an item is being downloaded or not
     */
    private boolean isDownloading(int position) {
        // Scans the running downloads and compares each title with the row's file name, stopping
        // at the first equal one. With no match, including when nothing is running, it resets
        // pendingDownloadId to -1 and returns false.
        File item = adapter.getItem(position);

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
            String title = cursor.getString(columnIndex);
            int enqueueId = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            if (item.getName().equals(title)) {
                pendingDownloadId = enqueueId;
                // The cursor is closed on both exit paths.
                cursor.close();
                return true;
            }
        }
        cursor.close();
        pendingDownloadId = -1;
        return false;
    }

    /**
     * Lets the user force a MIME type onto a file; the chosen type decides which apps the chooser
     * offers.
     */
    private void showOpenAsDialog(final File file) {
        try {

            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.open_as);
            builder.items(R.array.open_as);
            builder.itemsCallback(new MaterialDialog.ListCallback() {

                @Override
                public void onSelection(MaterialDialog dialog, View view, int itemIndex, CharSequence charSequence) {

                    if (itemIndex == 0) {

                        openWithMimeType(file, "text/*");
                    } else if (itemIndex == 1) {

                        openWithMimeType(file, "audio/*");
                    } else if (itemIndex == 2) {

                        openWithMimeType(file, "video/*");
                    } else if (itemIndex == 3) {

                        openWithMimeType(file, "image/*");
                    } else {

                        openWithMimeType(file, "*/*");
                    }
                }
            });
            builder.show();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void openWithMimeType(File file, String mimeType) {

        // Build the intent
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setType(mimeType);

        // The file is exposed as a content URI from the FileProvider whose authority is the
        // package name plus ".provider", and the read-grant flag lets the receiving app open it.
        Uri fileUri = FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setDataAndType sets data and type together, so the type given here is the one the intent
        // carries.
        intent.setDataAndType(fileUri, mimeType);
        startActivity(Intent.createChooser(intent, getString(R.string.open_as)));
    }

    /**
     * Picks a handler from the MIME type MimeTypeHelper derives from the path: video and audio go
     * to the bookmark store's media player, images to ImageViewerActivity, other types to a system
     * chooser, and a null or empty type to the open-as dialog.
     */
    private void openFileByType(File file) {
        try {

            Intent intent;
            String mimeType = MimeTypeHelper.getMimeType(file.getPath());
            if (!TextUtils.isEmpty(mimeType)) {

                if (mimeType.contains("video")) {
                    applicationContext.bookmarkStore.playMedia(file);
                } else if (mimeType.contains("audio")) {
                    applicationContext.bookmarkStore.playMedia(file);
                } else if (mimeType.contains("image")) {

                    // Builds the viewer's gallery from the image rows in current list order. k
                    // counts only image rows, so selectedPos is the clicked file's index among
                    // images: for rows a.mp3, b.jpg, c.png, tapping c.png gives imageUrls [b.jpg,
                    // c.png] and selectedPos 1.
                    final ArrayList<String> imageUrls = new ArrayList<String>();
                    int selectedPos = 0;
                    for (int i = 0, k = 0; i < adapter.getCount(); i++) {

                        File item = adapter.getItem(i);
                        String mime = MimeTypeHelper.getMimeType(item.getPath());
                        // Add to list of image links
                        if (mime != null && mime.contains("image")) {
                            imageUrls.add(item.getPath());
                            if (item.getPath().equals(file.getPath())) {
                                selectedPos = k;
                            }
                            k++;
                        }
                    }


                    // The viewer gets the local paths as IMAGE_LINKS, empty share title and URL,
                    // and its download option switched off.
                    intent = new Intent(applicationContext, ImageViewerActivity.class);
                    intent.putExtra("SHARE_TITLE", "");
                    intent.putExtra("SHARE_URL", "");
                    intent.putExtra("SHOW_GALLERY_BUTTON", true);
                    intent.putExtra("SELECTED_POSITION", selectedPos);
                    intent.putExtra("SHOW_DOWNLOAD", false);
                    intent.putStringArrayListExtra("IMAGE_LINKS", imageUrls);
                    startActivityForResult(intent, 10013);
                } else {
                    // Build the intent
                    intent = new Intent(Intent.ACTION_VIEW);

                    // Other known types open through a chooser with an empty title, again via a
                    // FileProvider content URI with read access granted.
                    Uri fileUri = FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".provider", file);
                    intent.setDataAndType(fileUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, ""));
                }
            } else {
                showOpenAsDialog(file);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Update the title
     */

    public void updateTitle() {
        // Colors the title with ColorUtils' contrast color for the theme's action bar background.
        // Exceptions are logged only when they carry a message, and the title is then left
        // unchanged.
        try {

            String title = ModuleNameFormatter.format(applicationContext, metadata.Name);
            SpannableString coloredTitle = new SpannableString(title);
            coloredTitle.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, coloredTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            getSupportActionBar().setTitle(coloredTitle);
        } catch (Exception e) {

            if (e.getMessage() != null) {
                ErrorLogger.log(e);
            }
        }
    }

    private void shareFile(int position) {
        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            File item = adapter.getItem(position);
            sendIntent.setType("*/*");
            Uri fileUri = FileProvider.getUriForFile(DownloadActivity.this, getPackageName() + ".provider", item);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.getName());
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the sort choices with the saved index pre-checked; picking one stores the new index
     * and reloads the list at once, with no manual refresh needed.
     */
    private void showSortDialog() {
        try {

            CharSequence[] entries = getResources().getTextArray(R.array.sort_file_entries);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setSingleChoiceItems(entries, applicationContext.appPrefs.getSortIndex(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applicationContext.appPrefs.setSortIndex(which);
                    new LoadFilesTask().execute();
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so that resources resolve in the app's
        // chosen locale from the first lookup.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Loads the file list off the main thread and publishes it on completion; each run that finds
     * files builds a new adapter rather than updating the old one.
     */
    private class LoadFilesTask extends BackgroundTask<Void, Void, List<File>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<File> doInBackground(Void... params) {
            try {

                // Sort index 0, 1 and 2 map to name, date and size order. Any other stored index,
                // or an exception from listFiles, returns null, which leads to the empty view.
                if (applicationContext.appPrefs.getSortIndex() == 0) {
                    return applicationContext.networkHelper.listFiles(SortOrder.Name);
                } else if (applicationContext.appPrefs.getSortIndex() == 1) {
                    return applicationContext.networkHelper.listFiles(SortOrder.Date);
                } else if (applicationContext.appPrefs.getSortIndex() == 2) {
                    return applicationContext.networkHelper.listFiles(SortOrder.Size);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(List<File> results) {
            super.onPostExecute(results);

            // Null and empty results are handled alike: the list is hidden and the empty view
            // shown, while the previous adapter stays attached to the hidden list.
            if (results != null && results.size() > 0) {
                if (applicationContext.themeManager.isDarkTheme()) {
                    // The layout id follows the theme, matching the pair of layouts getView
                    // inflates.
                    adapter = new FileAdapter(DownloadActivity.this, R.layout.download_row_dark, results);
                } else {
                    adapter = new FileAdapter(DownloadActivity.this, R.layout.download_row_light, results);
                }

                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private class ViewHolder {
        TextView titleView;
        TextView modifiedView;
        TextView sizeView;
        SimpleDraweeView iconView;
    }

    /**
     * A custom adapter for the downloaded files list
     */
    private class FileAdapter extends ArrayAdapter<File> {

        /**
         * Application context used for theme checks, inflation and resources inside getView.
         */
        private ApplicationContext appContext;

        public FileAdapter(Context context, int textViewResourceId, List<File> objects) {
            super(context, textViewResourceId, objects);
            appContext = (ApplicationContext) context.getApplicationContext();
        }

        /**
         * Returns the number of items
         */
        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Returns a view for every item
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Reuses convertView when given and otherwise inflates the theme's row layout. Any
            // exception while binding is logged and the view is returned as it stands.
            View view = convertView;

            try {
                ViewHolder holder;

                if (view == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.download_row_dark, null);

                    } else {
                        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.download_row_light, null);

                    }

                    holder = new ViewHolder();

                    holder.titleView = view.findViewById(R.id.title);
                    holder.modifiedView = view.findViewById(R.id.modified);
                    holder.sizeView = view.findViewById(R.id.size);
                    holder.iconView = view.findViewById(R.id.icon);
                    view.setTag(holder);

                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The menu button's listener is replaced on every bind because a recycled row may
                // now show a different position.
                ImageView menuView = view.findViewById(R.id.context);
                menuView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showItemMenu(position);
                    }
                });

                final File item = getItem(position);

                // Text colors
                if (appContext.themeManager.isDarkTheme()) {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.modifiedView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.sizeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    holder.modifiedView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.sizeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                String title = item.getName();
                holder.titleView.setText(title);

                // Modified date
                String modifiedDate = DateFormatter.format(appContext, new Date(item.lastModified()), null);
                holder.modifiedView.setText(modifiedDate);

                // Size
                DecimalFormat df = new DecimalFormat("#.#");
                String size;
                if (item.length() > 1048576) {
                    size = df.format(item.length() / (double) 1048576) + " " + getString(R.string.megabyte_short);
                } else if (item.length() > 1024) {
                    size = df.format(item.length() / (double) 1024) + " " + getString(R.string.kilobyte_short);
                } else {
                    size = df.format(item.length()) + " " + getString(R.string.bytes);
                }
                holder.sizeView.setText(size);

                // Icon

                String mimeType = MimeTypeHelper.getMimeType(item.getPath());
                // Audio rows get a fixed icon, image and video rows a decoded thumbnail of the
                // file itself, and other or unknown types the tinted download icon.
                if (mimeType != null) {
                    if (mimeType.contains("audio")) {
                        holder.iconView.setImageResource(R.drawable.ic_audio);
                    } else if (mimeType.contains("image") || mimeType.contains("video")) {

                        // Requests the file by its local URI with progressive rendering and local
                        // thumbnail previews turned off, so Fresco shows only the final decoded
                        // image.
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(item)).setProgressiveRenderingEnabled(false).setLocalThumbnailPreviewsEnabled(false).build();

                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();

                        // Passing the row's previous controller lets Fresco reuse it when the row
                        // is recycled.
                        controllerBuilder.setOldController(holder.iconView.getController());
                        controllerBuilder.setImageRequest(imageRequest);
                        // With autoplay off, animated images stay on their first frame.
                        controllerBuilder.setAutoPlayAnimations(false);
                        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFailure(String id, Throwable throwable) {

                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                                super.onFinalImageSet(id, imageInfo, anim);

                            }

                        });
                        holder.iconView.setController(controllerBuilder.build());

                    } else {
                        holder.iconView.setImageResource(R.drawable.download);
                        holder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                    }
                } else {
                    holder.iconView.setImageResource(R.drawable.download);
                    holder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return view;

        }
    }

    @Override
    public void onRefresh() {
        // Disable the swipe refresh progress bar
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
        new LoadFilesTask().execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Toolbar height follows orientation: 48 dp in landscape and 56 dp in portrait, with the
        // title style scaled to match. Other orientation values leave it unchanged, and the locale
        // is reapplied after every configuration change.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 48);
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceSmall);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mode
            toolbar.getLayoutParams().height = DimensionUtils.dpToPx(this, 56);
            toolbar.setTitleTextAppearance(this, R.style.ToolbarTextAppearanceMedium);
        }
        LocaleHelper.applyLocale(this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the list position of the long-pressed row, passed to the same helpers
        // the row menu uses.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try {
            if (item.getItemId() == R.id.menu_share) {
                shareFile(info.position);
                return true;
            } else if (item.getItemId() == R.id.menu_delete) {
                confirmDelete(info.position);
                return true;
            } else if (item.getItemId() == R.id.menu_cancel_download) {
                cancelDownload(info.position);
                return true;
            }
        } catch (Exception e) {
            // Errors are logged and the item is handed to the superclass as though unhandled.
            ErrorLogger.log(e);
            return super.onContextItemSelected(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the window and the inflated views
        // pick it up.
        applicationContext = (ApplicationContext) getApplicationContext();

        applicationContext.themeManager.applyTheme(this);
        super.onCreate(savedInstanceState);
        LocaleHelper.applyLocale(this);

        // Forces right-to-left layout on the whole window when the default locale reads right to
        // left.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault());
        boolean isLTR = (layoutDirection == View.LAYOUT_DIRECTION_LTR);
        if (!isLTR) {
            android.view.Window window = getWindow();
            View view = window.getDecorView();
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setContentView(R.layout.download);
        toolbar = findViewById(R.id.app_bar);
        int selectedActionBarColor = ColorUtils.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor);

        // A pure white action bar gets the dark overlay for its popup and toolbar context; any
        // other color gets the light one.
        if (selectedActionBarColor == Color.WHITE) {
            toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Dark);
            toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
        } else {
            toolbar.setPopupTheme(R.style.ThemeOverlay_MaterialComponents_Light);
            toolbar.getContext().setTheme(R.style.ThemeOverlay_MaterialComponents_Light);
        }
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        // The up arrow points right in RTL and left otherwise, and its _light or _dark variant is
        // chosen by the same white check.
        if (selectedActionBarColor == Color.WHITE) {
            if (applicationContext.isRtl()) {
                ab.setHomeAsUpIndicator(R.drawable.arrow_right_light);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            }
        } else {
            if (applicationContext.isRtl()) {
                ab.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }
        }
        applyThemeColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor));
        // Without the Downloads module metadata the screen closes at once, before any list or view
        // setup runs.
        metadata = applicationContext.moduleRepository.getModule("Downloads");

        if (metadata == null) {
            finish();
            return;
        }

        // Set the actionBar title
        updateTitle();

        // Set the main layout background color depending on the theme
        RelativeLayout mainLayout = findViewById(R.id.main_frame);
        if (applicationContext.themeManager.isDarkTheme()) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            Window window = getWindow();
            // In the dark theme the navigation bar is painted with the dark main background; the
            // flag is needed for setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getResources().getColor(R.color.main_background_dark));
        } else {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }

        // get a reference to the ErrorView for showing an empty list
        emptyView = findViewById(R.id.empty);
        if (applicationContext.themeManager.isDarkTheme()) {
            emptyView.setSubtitleColor(getResources().getColor(R.color.theme_dark_footer));
        } else {
            emptyView.setSubtitleColor(getResources().getColor(R.color.theme_light_footer));
        }

        listView = findViewById(R.id.list);
        listView.setScrollViewCallbacks(this);
        listView.setOnItemClickListener(itemClickListener);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Places the refresh spinner between the start and end margins, and lets either the list
        // or the empty container start a pull-to-refresh.
        final int swipeTriggerDistanceStart = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        final int triggerDistanceEnd = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        swipeRefreshLayout.setProgressViewOffset(false, swipeTriggerDistanceStart, triggerDistanceEnd);
        swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.feeditem_empty_container);
        // First load; the list has no adapter until this task finishes with files.
        new LoadFilesTask().execute();

        // A long press on a row opens download_context_menu, which onContextItemSelected handles.
        registerForContextMenu(listView);

        applicationContext.syncManager.trackScreen("Download");
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        try {
            getMenuInflater().inflate(R.menu.download_context_menu, menu);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the refresh icon is tinted: white on a white action bar and grey600 on any other
        // color.
        getMenuInflater().inflate(R.menu.download_option_menu, menu);

        MenuItem item = menu.findItem(R.id.menu_refresh);
        int selectedActionBarColor = ColorUtils.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor);

        // Set the refresh icon color based on the current theme
        if (selectedActionBarColor == Color.WHITE) {
            item.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(applicationContext, item, R.color.white);
        } else {
            item.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(applicationContext, item, R.color.grey600);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The ObservableScrollViewCallbacks methods have empty bodies here; scrolling only affects the
     * swipe refresh, through SwipeScrollListener.
     */
    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns the superclass result even for the items handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_refresh:
                new LoadFilesTask().execute();
                break;
            case R.id.menu_sortby:
                showSortDialog();
                break;
            case R.id.menu_cancel_all:
                cancelAllDownloads();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scroll listener is set on each resume, replacing the earlier one.
        listView.setOnScrollListener(new SwipeScrollListener());
    }


    /**
     * Enables the swipe refresh only when the list is scrolled to the top
     */
    class SwipeScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Refresh is enabled only when the first row is visible and its top is not above the
            // list's top edge, and an empty list counts as at the top: firstVisibleItem 0 with the
            // first child's top at -12 px disables it.
            int topRowVerticalPosition = (absListView == null || absListView.getChildCount() == 0) ? 0 : absListView.getChildAt(0).getTop();

            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }
    }

    /**
     * Scroll changes are not used here; the swipe refresh state is driven by SwipeScrollListener
     * instead.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
