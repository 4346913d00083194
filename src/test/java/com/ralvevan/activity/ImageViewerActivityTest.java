/*
 * Tests the image viewer with three small PNG files written to the app's external Pictures folder.
 * start clears FileProvider's cache and builds an intent with the three paths, position 1 and the
 * gallery and download flags. It then runs the activity through setup, and viewer finds the pager
 * fragment by its tag. Native graphics mode encodes and decodes the bitmaps for real, so the
 * decoded image width can be checked.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jimtechss.R;
import com.ralvevan.FileProviderReset;
import com.ralvevan.mediapicker.view.GestureImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import fragments.ImageViewerFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String image(String name) throws Exception {
        // Each image is a blank 40 by 30 ARGB bitmap saved as PNG at quality 100. The returned
        // path becomes one IMAGE_LINKS entry.
        File file = new File(app.getExternalFilesDir("Pictures"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private ImageViewerActivity start(boolean gallery, boolean download) throws Exception {
        FileProviderReset.reset();
        ArrayList<String> links = new ArrayList<>();
        links.add(image("a.png"));
        links.add(image("b.png"));
        links.add(image("c.png"));
        // SHOW_GALLERY_BUTTON and SHOW_DOWNLOAD control whether the gallery and download menu
        // items are visible; the two tests check both settings.
        Intent intent = new Intent(app, ImageViewerActivity.class)
                .putStringArrayListExtra("IMAGE_LINKS", links).putExtra("SELECTED_POSITION", 1)
                .putExtra("SHARE_TITLE", "").putExtra("SHARE_URL", "")
                .putExtra("SHOW_GALLERY_BUTTON", gallery).putExtra("SHOW_DOWNLOAD", download);
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    private static ImageViewerFragment viewer(ImageViewerActivity activity) {
        return (ImageViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("ImageViewerFragment");
    }

    @Test
    public void showsTheImagesFromThePositionSwipesAndATapShowsTheBarWithItsActions() throws Exception {
        ImageViewerActivity activity = start(true, true);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_gallery).isVisible());
        assertTrue(menu.findItem(R.id.menu_download).isVisible());
        ImageViewerFragment viewer = viewer(activity);
        assertEquals(3, viewer.pager.getAdapter().getCount());
        assertEquals(1, viewer.pager.getCurrentItem());
        // The action bar starts hidden and only appears after a tap on the image.
        assertFalse(activity.getSupportActionBar().isShowing());
        // The pager's first child must hold a drawable 40 pixels wide, the width image writes.
        assertEquals(40, ((ImageView) viewer.pager.getChildAt(0)).getDrawable().getIntrinsicWidth());

        viewer.pager.setCurrentItem(2);
        assertEquals(2, viewer.pager.getCurrentItem());

        View image = viewer.pager.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point form a tap. Idling the looper for a
        // second lets any delayed tap handling run, after which the bar must be showing.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void anImageViewLaidOutBeforeItsImageIsSetCentresItsZoom() {
        GestureImageView image = new GestureImageView(app);
        // Layout happens with no image set, yet the zoom centre must still be half the view size:
        // 100 by 80 gives 50 and 40.
        image.layout(0, 0, 100, 80);
        assertEquals(50, image.centerX);
        assertEquals(40, image.centerY);
    }

    @Test
    public void sharesTheShownImageAndOffersOnlyTheAllowedActions() throws Exception {
        ImageViewerActivity activity = start(false, false);
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_share).isVisible());
        assertFalse(menu.findItem(R.id.menu_gallery).isVisible());
        assertFalse(menu.findItem(R.id.menu_download).isVisible());

        // Sharing wraps a send intent in a chooser. Its stream is a FileProvider content URI for
        // b.png, the image at SELECTED_POSITION 1.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jimtechss.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/b.png"));
    }
}
