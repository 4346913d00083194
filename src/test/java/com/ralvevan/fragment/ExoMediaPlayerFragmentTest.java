package com.ralvevan.fragment;

import static core.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import android.view.MotionEvent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jimtechss.R;
import com.ralvevan.activity.MainActivity;
import com.ralvevan.exoplayer.DownloadTracker;
import com.ralvevan.exoplayer.ExoDownLoadManger;
import com.ralvevan.service.MediaService;
import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.FileProviderReset;
import com.ralvevan.data.FeedItem;
import com.ralvevan.entity.mediastore.MediaStoreItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import feedserver.FeedServer;

/** The player in the main screen's sheet, playing media from the feed stand-in and from local files. */
@RunWith(RobolectricTestRunner.class)
public class ExoMediaPlayerFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private FeedServer server;
    private ExoMediaPlayerFragment player;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        writeWav(new File(folder.getRoot(), "episode.wav"), 20);
        server = new FeedServer(0, folder.getRoot());
        // a validated unmetered network, which downloads wait for
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        player = main.get().player;
        idle(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A silent 8 kHz 8-bit mono WAV file of the given length. */
    static void writeWav(File file, int seconds) throws IOException {
        int data = 8000 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(data);
        for (int i = 0; i < data; i++) wav.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private FeedItem storedEpisode(Integer positionMs, Integer durationMs) {
        Feed feed = new Feed();
        feed.setTitle("Tone Talk");
        feed.setModuleId(app.dbManager.getModules().get(0).getModuleId());
        app.dbManager.insertFeed(feed);
        FeedItem item = new FeedItem();
        item.setTitle("Episode 1: Silence");
        item.setLink(server.url("podcast/1.html"));
        item.setEnclosureLink(server.url("episode.wav"));
        item.setEnclosureType("audio/wav");
        item.setFeed(feed);
        if (positionMs != null) item.setEnclosureCurrentPosition(positionMs);
        if (durationMs != null) item.setEnclosureDuration(durationMs);
        app.dbManager.insertFeedItem(item);
        return item;
    }

    private FeedItem stored(FeedItem item) {
        return app.dbManager.getFeedItem(item.getFeedItemId());
    }

    /** Playback of the current item has started (its duration is known). */
    private boolean started() {
        return player.currentItem != null && player.currentItem.getEnclosureDuration() != null;
    }

    private boolean ready() {
        return player.player.getPlayer().getPlaybackState() == Player.STATE_READY;
    }

    /** Taps the video for its controls and drags their time bar to the given share of its length. */
    private void scrubTo(float share) {
        player.videoPlayerView.getPlayerView().performClick();
        DefaultTimeBar bar = player.videoPlayerView.getPlayerView().findViewById(R.id.exo_progress);
        bar.layout(0, 0, 1000, 60);
        bar.setDuration(player.player.getDuration());
        float x = bar.getPaddingLeft() + share * 1000;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 30, 0));
        }
    }

    @Test
    public void playsAnEnclosureShowingItsTitleAndStoresTheDurationAtStart() throws Exception {
        FeedItem item = storedEpisode(null, null);
        player.playItem(item);
        idle(1000);
        assertEquals("Episode 1: Silence", player.miniTitle.getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, player.bottomSheet.getState());
        waitFor(() -> stored(item).getEnclosureDuration() != null);
        assertEquals(20000, (int) stored(item).getEnclosureDuration(), 100);
    }

    @Test
    public void startsAtTheSavedPositionAndSavesItOnPauseScrubAndClose() throws Exception {
        FeedItem item = storedEpisode(4000, 20000);
        player.playItem(item);
        assertEquals(4000, player.player.getCurrentPosition());

        // a seek from the notification, then the pause button, before the media has loaded
        player.player.seekTo(5000);
        player.playPauseButton.performClick();
        waitFor(() -> stored(item).getEnclosureCurrentPosition() == 5000 && player.savePositionTask == null);
        waitFor(this::ready);

        scrubTo(0.35f);
        waitFor(() -> Math.abs(stored(item).getEnclosureCurrentPosition() - 7000) < 200 && player.savePositionTask == null);

        player.player.seekTo(12000);
        player.closeButton.performClick();
        waitFor(() -> stored(item).getEnclosureCurrentPosition() == 12000);
        waitFor(() -> player.bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN);
        assertNull(player.currentItem);
    }

    @Test
    public void anEpisodeClosedBeforeItsLengthWasKnownOpensAgain() {
        // closing before the media loads saves position 0 and no duration
        player.playItem(storedEpisode(0, null));
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, player.bottomSheet.getState());
    }

    @Test
    public void playsALocalFileAMediaStoreItemAndAContentUriUnderTheirNames() throws Exception {
        FileProviderReset.reset();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/voice memo.wav");
        file.getParentFile().mkdirs();
        writeWav(file, 5);

        player.playFile(file, null);
        waitFor(this::started);
        assertEquals("voice memo.wav", player.miniTitle.getText().toString());
        // local media has no stored item to star or download
        assertEquals(View.GONE, player.likeWrap.getVisibility());
        assertEquals(View.GONE, player.downloadWrap.getVisibility());
        // at the end the button replays from the start
        waitFor(() -> player.player.isEnd());
        player.playPauseButton.performClick();
        assertFalse(player.player.isEnd());
        assertEquals(0, player.player.getCurrentPosition());

        MediaStoreItem song = new MediaStoreItem();
        song.filePath = file.getPath();
        song.title = "Voice memo";
        app.bookmarkStore.openMedia(song);
        assertEquals("Voice memo", player.miniTitle.getText().toString());
        assertEquals("file://" + file.getPath(), player.currentItem.getEnclosureLink());

        Uri content = FileProvider.getUriForFile(app, "com.jimtechss.provider", file);
        app.bookmarkStore.playMedia(content);
        waitFor(this::started);
        assertEquals("voice memo.wav", player.miniTitle.getText().toString());
        assertEquals(content.toString(), player.currentItem.getEnclosureLink());
        assertEquals(5000, (int) player.currentItem.getEnclosureDuration(), 100);
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) return (CheckBox) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private AlertDialog openDialog(View button) {
        button.performClick();
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private long timerMinutesLeft() {
        return Math.round((player.timerEndTime.getTime() - System.currentTimeMillis()) / 60000.0);
    }

    /** A stored episode, playing, with its details shown. */
    private FeedItem playing() {
        FeedItem item = storedEpisode(null, null);
        player.playItem(item);
        waitFor(() -> started() && player.linkButton.getVisibility() == View.VISIBLE);
        return item;
    }

    @Test
    public void anEpisodeOfAFeedNotYetLoadedBecomesTheCurrentItem() {
        playing();
        FeedItem next = storedEpisode(null, null);
        player.playItem(next);
        assertSame(next, player.currentItem);
    }

    @Test
    public void theDescriptionLosesItsImagesButNotTheTextAfterThem() {
        playing();
        player.currentItem.setDescription("<p>Intro <img src=\"cover.png\"> middle<br/>end</p>");
        player.updateDetails(false, true);
        assertEquals("Intro middle\nend", player.expandableContent.getText().toString().trim());
    }

    @Test
    public void thePictureInPictureButtonShowsOnlyWhereTheDeviceHasIt() {
        assertEquals(View.GONE, player.pipButton.getVisibility());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        player = Robolectric.buildActivity(MainActivity.class).setup().get().player;
        assertEquals(View.VISIBLE, player.pipButton.getVisibility());
    }

    @Test
    public void closingTheScreenWhilePausedUnregistersTheHeadsetReceiver() {
        playing();
        player.pause();
        waitFor(() -> !player.isPlaying());
        main.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void theSpeedDialogSetsTheSpeedAndSkipSilence() {
        playing();
        AlertDialog speed = openDialog(player.speedButton);
        speed.getListView().performItemClick(null, 4, 0);
        findCheckBox(speed.getWindow().getDecorView()).performClick();
        speed.dismiss();
        idle(0);
        assertEquals(1.5f, player.player.getPlayer().getPlaybackParameters().speed, 0.001f);
        assertTrue(player.player.getPlayer().getSkipSilenceEnabled());
        assertEquals("1.5s", player.speedButton.getText().toString());
    }

    @Test
    public void theSleepTimerPausesWhenItRunsOut() {
        playing();
        openDialog(player.timerButton).getListView().performItemClick(null, 0, 0);
        assertTrue(player.player.getPlayer().getPlayWhenReady());
        idle(5 * 60 * 1000 + 1000);
        assertFalse(player.player.getPlayer().getPlayWhenReady());
        assertFalse(player.isTimerActive());
    }

    @Test
    public void theSleepTimerDialogAddsTakesAndCancelsFiveMinutes() {
        playing();
        openDialog(player.timerButton).getListView().performItemClick(null, 0, 0);
        idle(0);
        assertEquals(5, timerMinutesLeft());
        openDialog(player.timerButton).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(10, timerMinutesLeft());
        openDialog(player.timerButton).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals(5, timerMinutesLeft());
        openDialog(player.timerButton).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(player.isTimerActive());
    }

    @Test
    public void backCollapsesTheSheetToTheMiniBarAndATapOnItExpandsIt() {
        playing();
        waitFor(() -> player.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertTrue(player.handleBackPressed());
        waitFor(() -> player.bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        player.miniLayout.performClick();
        waitFor(() -> player.bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void theAudioButtonPicksALanguageForTheTrackSelector() {
        playing();
        player.audioTracks = new ArrayList<>(Arrays.asList(new Pair<>("en", "audio/mp4a-latm"), new Pair<>("de", "audio/mp4a-latm")));
        openDialog(player.audioButton).getListView().performItemClick(null, 1, 0);
        assertEquals("de", player.player.getTrackSelector().getParameters().preferredAudioLanguages.get(0));
    }

    @Test
    public void fullscreenHidesTheNavigationAndBackLeavesIt() {
        playing();
        player.videoPlayerView.getExoFullscreen().performClick();
        assertEquals(View.GONE, player.getActivity().findViewById(R.id.appBarLayout).getVisibility());
        assertTrue(player.handleBackPressed());
        assertFalse(player.videoPlayerView.getExoFullscreen().isChecked());
    }

    private TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theStarIsStored() {
        FeedItem item = playing();
        player.likeWrap.performClick();
        waitFor(() -> stored(item).getIsStar());
    }

    @Test
    public void shareSendsTheTitleAndLink() {
        FeedItem item = playing();
        player.shareButton.performClick();
        Intent share = shadowOf(player.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Episode 1: Silence\n" + item.getLink(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theLinkButtonOpensTheEpisodePage() {
        FeedItem item = playing();
        player.linkButton.performClick();
        assertEquals(item.getLink(), shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
    }

    private static DownloadTracker tracker() {
        return ExoDownLoadManger.getSingle().getExoDownloadTracker();
    }

    /** Taps the download button and waits for the download to reach the state. */
    private void download(String url, int state) {
        player.downloadButton.performClick();
        waitFor(() -> tracker().getDownload(url) != null && tracker().getDownload(url).state == state);
    }

    /** Picks the entry of the download button's menu. */
    private void downloadMenu(int entry) {
        player.downloadButton.performClick();
        idle(0);
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(entry)).performClick();
    }

    @Test
    public void theDownloadButtonDownloadsTheEpisodeForOffline() {
        String url = playing().getEnclosureLink();
        download(url, Download.STATE_COMPLETED);
        assertEquals(100f, tracker().getDownload(url).getPercentDownloaded(), 0.1f);
    }

    @Test
    public void aStoppedDownloadResumesFromTheMenu() {
        FeedItem item = playing();
        // it waits for a requirement that is not met
        ExoDownLoadManger.getSingle().getDownloadManager().setRequirements(new Requirements(Requirements.DEVICE_IDLE));
        download(item.getEnclosureLink(), Download.STATE_QUEUED);
        app.bookmarkStore.pauseDownload(item);
        waitFor(() -> tracker().getDownload(item.getEnclosureLink()).state == Download.STATE_STOPPED);
        downloadMenu(R.string.resume);
        waitFor(() -> tracker().getDownload(item.getEnclosureLink()).state == Download.STATE_QUEUED);
    }

    @Test
    public void theMenuDeletesACompletedDownload() {
        String url = playing().getEnclosureLink();
        download(url, Download.STATE_COMPLETED);
        downloadMenu(R.string.delete);
        waitFor(() -> tracker().getDownload(url) == null);
    }

    @Test
    public void theConfigurationCanTurnSharingAndDownloadsOff() {
        app.metadata.MetadataSetting.IsAllowShare = false;
        app.metadata.MetadataSetting.IsAllowPodcastDownload = false;
        player.playItem(storedEpisode(null, null));
        assertEquals(View.GONE, player.shareButton.getVisibility());
        assertEquals(View.GONE, player.downloadWrap.getVisibility());
        assertEquals(View.VISIBLE, player.likeWrap.getVisibility());
    }

    @Test
    public void notificationSessionHeadsetAndCastWithoutADevice() throws Exception {
        FeedItem item = storedEpisode(null, null);
        player.playItem(item);
        waitFor(() -> app.notification != null);
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(player.mediaSession.isActive());

        // unplugging the headset pauses
        assertTrue(player.player.getPlayer().getPlayWhenReady());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertFalse(player.player.getPlayer().getPlayWhenReady());

        // cast: the media info names the enclosure
        assertEquals(item.getEnclosureLink(), player.buildMediaInfo().getContentId());
    }

    @Test
    public void mediaHandedOverWithNoMainScreenRunningStartsOneThatPlaysIt() throws Exception {
        app.bookmarkStore.player = null;
        app.bookmarkStore.playMedia(new File(folder.getRoot(), "episode.wav"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        player = Robolectric.buildActivity(MainActivity.class, main).setup().get().player;
        waitFor(this::started);
        assertEquals("episode.wav", player.miniTitle.getText().toString());
    }

    @Test
    public void aTapOnTheHeaderCollapsesTheDetailsAndAnotherExpandsThem() throws Exception {
        player.playItem(storedEpisode(null, null));
        waitFor(() -> player.expandableLayout.isExpanded());
        player.headerLayout.performClick();
        assertFalse(player.expandableLayout.isExpanded());
        assertEquals(1, player.headerTitle.getMaxLines());
        assertEquals(56 * (int) app.getResources().getDisplayMetrics().density, player.headerLayout.getLayoutParams().height);
        player.headerLayout.performClick();
        assertTrue(player.expandableLayout.isExpanded());
    }
}
