// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.ExoPlaybackException;

/** Playback events of an ExoUserPlayer. */
public interface VideoInfoListener {
    /** First time the loaded media is ready, at the given position. */
    void onPlayStart(long currentPosition);

    void onLoadingChanged();

    void onPlayerError(ExoPlaybackException e);

    void onPlayEnd();

    void isPlaying(boolean playing);
}
