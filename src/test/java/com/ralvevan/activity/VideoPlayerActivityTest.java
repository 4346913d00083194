/*
 * Checks the video player screen against Robolectric's shadow VideoView, whose prepared,
 * completion and error listeners the tests fire by hand because no media is decoded. open builds
 * the activity from an intent carrying the URL and a fixed title. The first test follows an http
 * URL through loading, playback, sharing and finishing at the end. The second shows that a
 * playback error hands the URL to another app with ACTION_VIEW and closes the player.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.jimtechss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The framework's media engine is Robolectric's video view, whose prepare, end and error are driven here. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private VideoPlayerActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("URL", url).putExtra("TITLE", "Clip");
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheUrlSharesItAndFinishesAtTheEnd() {
        String url = "http://127.0.0.1/clip.mp4";
        VideoPlayerActivity activity = open(url);
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(url, video.getVideoPath());
        // The progress bar stays visible until the prepared listener fires.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        // A bare MediaPlayer is enough, since the test only needs the listener to run.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(activity.prepared);
        assertTrue(activity.videoView.isPlaying());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // For this http URL the share item is visible, unlike for the local path in the next test.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Sharing goes through a chooser, so the ACTION_SEND intent is the EXTRA_INTENT wrapped
        // inside the started one.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing leaves the player open; only completion or an error finishes it.
        assertFalse(activity.isFinishing());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUrlItCannotOpenGoesToAnotherApp() {
        String url = "/sdcard/Movies/broken.mkv";
        VideoPlayerActivity activity = open(url);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());

        // An unknown error code with extra 0 is enough to take the error path; the raw path is
        // parsed into the data of the ACTION_VIEW intent.
        shadowOf(activity.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertTrue(activity.isFinishing());
    }
}
