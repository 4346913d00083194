package core;

import android.content.Intent;
import android.net.Uri;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.FeedItem;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.ralvevan.exoplayer.DownloadTracker;
import com.ralvevan.exoplayer.ExoDownLoadManger;
import com.ralvevan.fragment.ExoMediaPlayerFragment;
import com.ralvevan.fragment.LocalMediaFolderFragment;

import java.io.File;

/**
 * Hands media to the player sheet: the player fragment of the main screen, which the main screen
 * sets here when it creates it. Media handed over from another screen brings the main screen to
 * the front; with no main screen running, it starts one that plays the media (handleIntent).
 */
public class BookmarkStore {
    private final ApplicationContext context;
    public ExoMediaPlayerFragment player;

    public BookmarkStore(ApplicationContext context) {
        this.context = context;
    }

    public LocalMediaFolderFragment.MediaItemListener getMediaListener() {
        return player;
    }

    /** Plays the media that a launch intent views (ACTION_VIEW with a URI); false if there is none. */
    public boolean handleIntent(Intent intent) {
        if (player == null || intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return false;
        }
        Uri uri = intent.getData();
        if ("file".equals(uri.getScheme())) {
            player.playFile(new File(uri.getPath()), null);
        } else {
            player.playUri(uri);
        }
        return true;
    }

    public void openMedia(MediaStoreItem item) {
        if (player != null) {
            player.playMediaStoreItem(item);
            showPlayer(null);
        } else {
            showPlayer(Uri.fromFile(new File(item.filePath)));
        }
    }

    public void playMedia(Uri uri) {
        if (player != null) {
            player.playUri(uri);
            showPlayer(null);
        } else {
            showPlayer(uri);
        }
    }

    /** Plays a downloaded file. */
    public void playMedia(File file) {
        if (player != null) {
            player.playFile(file, null);
            showPlayer(null);
        } else {
            showPlayer(Uri.fromFile(file));
        }
    }

    /** Brings the main screen to the front; a new one plays the given URI. */
    private void showPlayer(Uri play) {
        Intent main = play == null ? new Intent() : new Intent(Intent.ACTION_VIEW, play);
        main.setClass(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(main);
    }

    public void removeDownload(FeedItem item) {
        DownloadTracker tracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        if (tracker != null) tracker.remove(item.getMediaUrl());
    }

    public void resumeDownload(FeedItem item) {
        DownloadTracker tracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        if (tracker != null) tracker.resume(item.getMediaUrl());
    }

    public void pauseDownload(FeedItem item) {
        DownloadTracker tracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        if (tracker != null) tracker.pause(item.getMediaUrl());
    }

    /** Slides the player's collapsed mini bar out of sight, while a list scrolls up. */
    public void hide() {
        if (player != null && player.getView() != null && player.bottomSheet != null
                && player.bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            player.getView().animate().translationY(player.miniHeight);
        }
    }

    /** Brings back the mini bar that hide() slid away. */
    public void show() {
        if (player != null && player.getView() != null) {
            player.getView().animate().translationY(0);
        }
    }
}
