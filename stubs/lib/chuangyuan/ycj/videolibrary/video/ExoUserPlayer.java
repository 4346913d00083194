// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.video;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import chuangyuan.ycj.videolibrary.listener.DataSourceListener;
import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.listener.VideoWindowListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.List;

/** One SimpleExoPlayer shown in a VideoPlayerView, playing one URI at a time. */
public class ExoUserPlayer {
    private final VideoPlayerView view;
    private final SimpleExoPlayer player;
    private final DefaultTrackSelector trackSelector;
    private final DataSource.Factory dataSourceFactory;
    private final MediaSourceEventListener sourceListener;
    private final List<VideoInfoListener> infoListeners = new ArrayList<>();
    private final List<VideoWindowListener> windowListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String uri;
    private boolean end, loadError, startReported;

    ExoUserPlayer(VideoPlayerView view, DataSourceListener dataSource, MediaSourceEventListener sourceListener) {
        this.view = view;
        this.sourceListener = sourceListener;
        this.dataSourceFactory = dataSource != null ? dataSource.getDataSourceFactory()
                : new DefaultDataSourceFactory(view.getContext());
        trackSelector = new DefaultTrackSelector(view.getContext());
        player = new SimpleExoPlayer.Builder(view.getContext()).setTrackSelector(trackSelector).build();
        view.getPlayerView().setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                view.showLoading(state == Player.STATE_BUFFERING);
                if (state == Player.STATE_READY && !startReported) {
                    startReported = true;
                    for (VideoInfoListener l : new ArrayList<>(infoListeners)) l.onPlayStart(player.getCurrentPosition());
                } else if (state == Player.STATE_ENDED) {
                    end = true;
                    for (VideoInfoListener l : new ArrayList<>(infoListeners)) l.onPlayEnd();
                }
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Playing here is the play/pause state; the end is told by onPlayEnd.
                if (!playWhenReady && player.getPlaybackState() == Player.STATE_ENDED) return;
                if (playWhenReady) view.hideErrorState();
                for (VideoInfoListener l : new ArrayList<>(infoListeners)) l.isPlaying(playWhenReady);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                for (VideoInfoListener l : new ArrayList<>(infoListeners)) l.onLoadingChanged();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                for (VideoInfoListener l : new ArrayList<>(infoListeners)) l.onPlayerError(error);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                for (VideoWindowListener l : windowListeners) l.onCurrentIndex(player.getCurrentWindowIndex(), timeline.getWindowCount());
            }
        });
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public VideoPlayerView getVideoPlayerView() {
        return view;
    }

    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public void addVideoInfoListener(VideoInfoListener listener) {
        infoListeners.add(listener);
    }

    public void addOnWindowListener(VideoWindowListener listener) {
        windowListeners.add(listener);
    }

    /** The URI the next startPlayer plays. */
    public void setPlayUri(String uri) {
        this.uri = uri;
    }

    /** Loads the URI set last and plays it from the start. */
    public void startPlayer() {
        if (uri == null) return;
        end = false;
        startReported = false;
        view.hideErrorState();
        MediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        if (sourceListener != null) {
            source.addEventListener(handler, sourceListener);
        }
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /** Play (true) or pause (false); playing after an error loads again. */
    public void setStartOrPause(boolean start) {
        if (start && player.getPlaybackState() == Player.STATE_IDLE && uri != null) {
            view.hideErrorState();
            player.prepare();
        }
        player.setPlayWhenReady(start);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
    }

    public boolean isEnd() {
        return end;
    }

    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    public void enableUI(boolean enabled) {
        view.enableUI(enabled);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getBufferedPosition() {
        return player.getBufferedPosition();
    }

    public void releasePlayers() {
        view.getPlayerView().setPlayer(null);
        player.release();
    }
}
