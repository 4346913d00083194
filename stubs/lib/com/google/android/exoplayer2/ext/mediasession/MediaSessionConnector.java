// Stand-in for ExoPlayer's extension-mediasession MediaSessionConnector (2.14.2 is not served): joins
// a MediaSessionCompat to a Player. Session commands (play, pause, seek, stop) drive the player and
// the player's state is published on the session.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {
    public final MediaSessionCompat mediaSession;
    private Player player;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onEvents(Player p, Player.Events events) {
            publishState();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                if (player == null) return;
                if (player.getPlaybackState() == Player.STATE_IDLE) player.prepare();
                else if (player.getPlaybackState() == Player.STATE_ENDED) player.seekTo(0);
                player.setPlayWhenReady(true);
            }

            @Override
            public void onPause() {
                if (player != null) player.setPlayWhenReady(false);
            }

            @Override
            public void onSeekTo(long pos) {
                if (player != null) player.seekTo(pos);
            }

            @Override
            public void onStop() {
                if (player != null) player.stop();
            }
        });
    }

    public void setPlayer(Player player) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) player.addListener(playerListener);
        // This stub activates the session when a player is set; ExoPlayer's connector leaves
        // activating the session to the app.
        mediaSession.setActive(player != null);
        publishState();
    }

    private void publishState() {
        int state = PlaybackStateCompat.STATE_NONE;
        long position = 0;
        float speed = 0;
        if (player != null) {
            position = player.getCurrentPosition();
            switch (player.getPlaybackState()) {
                case Player.STATE_BUFFERING:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_READY:
                    state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    break;
                case Player.STATE_ENDED:
                    state = PlaybackStateCompat.STATE_STOPPED;
                    break;
                default:
                    state = player.getPlayerError() != null ? PlaybackStateCompat.STATE_ERROR : PlaybackStateCompat.STATE_NONE;
            }
            speed = player.isPlaying() ? player.getPlaybackParameters().speed : 0;
        }
        // The actions here are a fixed set and no metadata is published; the library derives
        // actions from the player's state and its enabled actions, and publishes item metadata.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP)
                .setState(state, position, speed)
                .build());
    }
}
