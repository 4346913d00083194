package core;

import android.net.Uri;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.entity.mediastore.MediaStoreItem;
import com.ralvevan.fragment.LocalMediaFolderFragment;

import java.io.File;

/**
 * Hands media to the player sheet. The player registers itself as mediaListener; the mini bar's
 * show and hide belong to the player too.
 */
public class BookmarkStore {
    private final ApplicationContext context;
    public LocalMediaFolderFragment.MediaItemListener mediaListener;

    public BookmarkStore(ApplicationContext context) {
        this.context = context;
    }

    public LocalMediaFolderFragment.MediaItemListener getMediaListener() {
        return mediaListener;
    }

    /** Plays a local file (its path in album, its title in path). */
    public void openMedia(MediaStoreItem item) {
        if (mediaListener != null) {
            mediaListener.onMediaItemSelected(item);
        }
    }

    /** Plays a downloaded file. */
    public void add(File file) {
        MediaStoreItem item = new MediaStoreItem();
        item.album = file.getPath();
        item.path = file.getName();
        openMedia(item);
    }

    public void playMedia(File file) {
        add(file);
    }

    /** Plays a media URL (the player's to fill in). */
    public void playMedia(Uri uri) {
    }

    public void openMedia(Uri uri) {
        playMedia(uri);
    }

    /** Hides the player's mini bar while a list scrolls (the player's to fill in). */
    public void hide() {
    }

    /** Shows the player's mini bar again (the player's to fill in). */
    public void show() {
    }

    public void hideControls() { hide(); }
    public void showControls() { show(); }
    public void hideMediaControls() { hide(); }
    public void showMediaControls() { show(); }

    public void onToolbarShown() { show(); }
    public void onToolbarHidden() { hide(); }
    public void onScrollDown() { show(); }
    public void onScrollUp() { hide(); }
}
