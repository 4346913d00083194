/*
 * Views a list of image links as zoomable pages. onCreate reads every setting from the host
 * activity's intent, and onCreateView builds a ViewPager in code around ImagePagerAdapter. The
 * adapter decodes each link as a local file, sized near the screen, and a single tap on a page
 * toggles the action bar. The share, gallery and download menu actions each act on the link of the
 * current page.
 */
package fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.mediapicker.view.GestureImageView;

import java.io.File;
import java.util.ArrayList;

import helper.MimeTypeHelper;
import util.ErrorLogger;

/**
 * Pages through the images its activity was started with (IMAGE_LINKS, from SELECTED_POSITION),
 * each zoomable. A tap shows or hides the action bar with the share, download (SHOW_DOWNLOAD) and
 * gallery (SHOW_GALLERY_BUTTON) actions.
 */
public class ImageViewerFragment extends Fragment {
    public ViewPager pager;
    public ArrayList<String> imageLinks;
    public String shareTitle;
    public String shareUrl;
    public boolean showGalleryButton;
    public boolean showDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings come from the activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        imageLinks = intent.getStringArrayListExtra("IMAGE_LINKS");
        // A missing list becomes empty, so the adapter reports 0 pages instead of failing.
        if (imageLinks == null) {
            imageLinks = new ArrayList<>();
        }
        shareTitle = intent.getStringExtra("SHARE_TITLE");
        shareUrl = intent.getStringExtra("SHARE_URL");
        showGalleryButton = intent.getBooleanExtra("SHOW_GALLERY_BUTTON", false);
        showDownload = intent.getBooleanExtra("SHOW_DOWNLOAD", false);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        // The ViewPager is created in code, so it gets a generated id, which it needs to save and
        // restore its state.
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImagePagerAdapter());
        int position = getActivity().getIntent().getIntExtra("SELECTED_POSITION", 0);
        // A negative position is raised to 0.
        pager.setCurrentItem(Math.max(position, 0), false);
        return pager;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.image_viewer_option_menu, menu);
        // The download and gallery items are hidden unless the intent asked for them.
        menu.findItem(R.id.menu_download).setVisible(showDownload);
        menu.findItem(R.id.menu_gallery).setVisible(showGalleryButton);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The current link is looked up first. With an empty list this throws, and the
            // exception is logged and the item passed to the superclass.
            String link = imageLinks.get(pager.getCurrentItem());
            if (item.getItemId() == R.id.menu_share) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                // A non-empty shareUrl is shared as text. Otherwise the image file itself is
                // shared through a content Uri.
                if (shareUrl != null && !shareUrl.isEmpty()) {
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                } else {
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, contentUri(link));
                    // The receiving app needs this read grant to open the FileProvider Uri.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                return true;
            } else if (item.getItemId() == R.id.menu_gallery) {
                Intent view = new Intent(Intent.ACTION_VIEW);
                view.setDataAndType(contentUri(link), "image/*");
                view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(view, ""));
                return true;
            } else if (item.getItemId() == R.id.menu_download) {
                // The download is named by networkHelper from the link and its MIME type, written
                // to its download Uri and announced by a notification when complete.
                ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
                appContext.networkHelper.prepareDownloadDir();
                String fileName = appContext.networkHelper.getFileName(null, link, MimeTypeHelper.getMimeType(link));
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link))
                        .setTitle(fileName)
                        .setDestinationUri(appContext.networkHelper.getDownloadUri(fileName))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                return true;
            }
        } catch (Exception e) {
            // Failures from any action are logged, including FileProvider rejecting a path outside
            // its configured folders, and the item falls through to the superclass.
            ErrorLogger.log(e);
        }
        return super.onOptionsItemSelected(item);
    }

    private Uri contentUri(String link) {
        // The authority, package name plus ".provider", must match the FileProvider declared for
        // the app.
        return FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath(link)));
    }

    private static String filePath(String link) {
        return link.startsWith("file:") ? Uri.parse(link).getPath() : link;
    }

    private void toggleActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar is null when the activity has no action bar, and then the tap does
        // nothing.
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    /**
     * Decodes a local image at about the size of the screen.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // The sample size doubles while the halved image still covers the screen's longer side.
        // For an 8000×6000 image on a screen 2340 px long, 4000 ≥ 2340 gives 2, then 2000 < 2340
        // stops, so the image is decoded at 4000×3000. An unreadable file leaves outWidth at -1,
        // the loop never runs, and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageLinks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's object is its view, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // onSingleTapConfirmed fires only once a tap is known not to be the start of a double
            // tap.
            final GestureDetector tapDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    toggleActionBar();
                    return true;
                }
            });
            GestureImageView image = new GestureImageView(container.getContext()) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // The detector sees every event, but the view's own touch handling still runs
                    // and its result is returned, so zooming and panning keep working.
                    tapDetector.onTouchEvent(event);
                    return super.onTouchEvent(event);
                }
            };
            Bitmap bitmap = decode(filePath(imageLinks.get(position)));
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                // An image that cannot be decoded shows as a black page.
                image.setImageDrawable(new ColorDrawable(Color.BLACK));
            }
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's view is removed as the pager drops it, matching the addView above.
            container.removeView((View) object);
        }
    }
}
