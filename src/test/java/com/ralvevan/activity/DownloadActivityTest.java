/*
 * Exercises the downloads screen against real files created in the app's download folder. Each
 * test first creates files with chosen sizes and ages through download. It then starts the
 * activity with start, which idles the main looper so the listing is loaded before names or row
 * read the adapter. Dialogs opened from menus are driven through pick. setUp clears FileProvider's
 * cache and makes async tasks run inline, so each test's folders and listing work synchronously.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jimtechss.R;
import com.ralvevan.FileProviderReset;
import com.ralvevan.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import com.ralvevan.receiver.DownloadReceiver;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    /** A file of the download folder with this size, modified this many minutes ago. */
    public static File download(ApplicationContext app, String name, long length, int minutesAgo) throws Exception {
        app.networkHelper.prepareDownloadDir();
        File file = new File(app.networkHelper.getDownloadDir(), name);
        // setLength grows the new file to exactly length bytes without writing content. The
        // modification time is then moved back by minutesAgo times 60000 ms; for example, 3
        // minutes is 180000 ms in the past, which gives the files distinct times.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        return file;
    }

    @Before
    public void setUp() {
        // FileProvider caches its path roots statically while each Robolectric test gets its own
        // app folders, so the cache is cleared before any content URI is built.
        FileProviderReset.reset();
        // Async tasks run on the calling thread, so the file listing finishes during setup instead
        // of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private DownloadActivity start() {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static List<String> names(DownloadActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((File) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static View row(DownloadActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks entry item of the most recent dialog and idles the looper so the chosen action's
     * posted work runs. The dialog is returned so callers can inspect its list.
     */
    public static AlertDialog pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void listsTheFilesWithDateAndSizeSortedAsChosenAndKeepsTheChoice() throws Exception {
        // The initial order alpha, Beta, gamma is by name ignoring case, since a case-sensitive
        // order would put Beta first. 1572864 bytes is 1.5 times 1048576 and shows as 1.5 MB; 2048
        // shows as 2 KB.
        download(app, "gamma.pdf", 1572864, 1);
        download(app, "alpha.jpg", 10, 3);
        download(app, "Beta.mp3", 2048, 2);
        DownloadActivity activity = start();
        assertEquals(List.of("alpha.jpg", "Beta.mp3", "gamma.pdf"), names(activity));
        View gamma = row(activity, 2);
        assertEquals("gamma.pdf", ((TextView) gamma.findViewById(R.id.title)).getText().toString());
        assertEquals("1.5 MB", ((TextView) gamma.findViewById(R.id.size)).getText().toString());
        assertEquals("2 KB", ((TextView) row(activity, 1).findViewById(R.id.size)).getText().toString());
        assertFalse(((TextView) gamma.findViewById(R.id.modified)).getText().toString().isEmpty());
        assertNotNull(((ImageView) gamma.findViewById(R.id.icon)).getColorFilter());
        assertNull(((ImageView) row(activity, 1).findViewById(R.id.icon)).getColorFilter());

        shadowOf(activity).clickMenuItem(R.id.menu_sortby);
        pick(1);
        // Sort choice 1 reverses the initial order of these three files. A freshly started
        // activity shows the same order, so the choice is kept across starts.
        assertEquals(List.of("gamma.pdf", "Beta.mp3", "alpha.jpg"), names(activity));
        assertEquals(List.of("gamma.pdf", "Beta.mp3", "alpha.jpg"), names(start()));

        // zeta.txt is created after the list was loaded and appears once sort choice 2 is picked.
        // As the newest and smallest file, it ends up last.
        download(app, "zeta.txt", 1, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_sortby);
        pick(2);
        assertEquals(List.of("gamma.pdf", "Beta.mp3", "alpha.jpg", "zeta.txt"), names(activity));
    }

    @Test
    public void opensAFileByItsType() throws Exception {
        download(app, "a.txt", 5, 0);
        download(app, "b.jpg", 5, 0);
        download(app, "c.png", 5, 0);
        File mp3 = download(app, "d.mp3", 5, 0);
        File unknown = download(app, "e.unknownext", 5, 0);
        DownloadActivity activity = start();
        ListView list = activity.findViewById(R.id.list);

        // In name order position 2 is c.png. The viewer gets the two images b.jpg and c.png, with
        // c.png at index 1.
        list.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("SELECTED_POSITION", -1));
        assertEquals(2, viewer.getStringArrayListExtra("IMAGE_LINKS").size());

        list.performItemClick(null, 0, 0);
        Intent other = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("text/plain", other.getType());

        list.performItemClick(null, 4, 4);
        pick(1);
        Intent openAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", openAs.getType());
        assertTrue(openAs.getData().getPath().endsWith(unknown.getName()));

        // audio goes to the main screen's player
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main activity is built before the mp3 click. The click is checked through its
        // player's current item, which holds a file URI of the downloaded path.
        list.performItemClick(null, 3, 3);
        assertEquals("file://" + mp3.getPath(), main.player.currentItem.getEnclosureLink());
    }

    @Test
    public void sharesDeletesAfterConfirmationAndCancelsARunningDownload() throws Exception {
        File kept = download(app, "kept.mp3", 5, 0);
        File deleted = download(app, "old.mp3", 5, 0);
        download(app, "partial.mp3", 5, 0);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueuing a request titled partial.mp3 marks that file as still downloading, which
        // changes its item menu.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/partial.mp3")).setTitle("partial.mp3"));
        DownloadActivity activity = start();

        activity.showItemMenu(0);
        pick(0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(kept.getName()));

        // Entry 1 of old.mp3's menu deletes the file only after the confirmation's positive button
        // is clicked; the file still exists before that click.
        activity.showItemMenu(1);
        pick(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(deleted.exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(deleted.exists());
        assertEquals(List.of("kept.mp3", "partial.mp3"), names(activity));

        // After the deletion, partial.mp3 is at position 1. Its entry 1 reads Cancel download, and
        // picking it leaves no enqueued request.
        activity.showItemMenu(1);
        assertEquals("Cancel download", pick(1).getListView().getAdapter().getItem(1).toString());
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theDownloadNotificationOpensTheListAndAnEmptyFolderShowsTheEmptyView() {
        // The receiver starts the downloads screen from the application context. No files are
        // created in this test, so the empty view shows and the list is hidden.
        new DownloadReceiver().onReceive(app, new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }
}
