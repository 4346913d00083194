// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.widget;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TimeBar;
import com.jimtechss.R;

/** The controls of a VideoPlayerView: the ExoPlayer controller plus an outside time bar. */
public class PlaybackControlView {
    private final PlayerView playerView;

    PlaybackControlView(PlayerView playerView) {
        this.playerView = playerView;
    }

    /** Hides the controls. */
    public void setOutAnim() {
        playerView.hideController();
    }

    /**
     * Scrubbing the given bar seeks the player, and the scrubs on the controller's own bar are told
     * to the given bar's listeners too.
     */
    public void setTimeBarMain(ExoDefaultTimeBarEx timeBar) {
        TimeBar controllerBar = playerView.findViewById(R.id.exo_progress);
        if (controllerBar != null) {
            controllerBar.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar bar, long position) {
                    for (TimeBar.OnScrubListener l : timeBar.scrubListeners) l.onScrubStart(timeBar, position);
                }

                @Override
                public void onScrubMove(TimeBar bar, long position) {
                    for (TimeBar.OnScrubListener l : timeBar.scrubListeners) l.onScrubMove(timeBar, position);
                }

                @Override
                public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                    for (TimeBar.OnScrubListener l : timeBar.scrubListeners) l.onScrubStop(timeBar, position, canceled);
                }
            });
        }
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar bar, long position) {
            }

            @Override
            public void onScrubMove(TimeBar bar, long position) {
            }

            @Override
            public void onScrubStop(TimeBar bar, long position, boolean canceled) {
                Player player = playerView.getPlayer();
                if (!canceled && player != null) {
                    player.seekTo(position);
                }
            }
        });
    }
}
