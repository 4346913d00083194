// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.video;

import chuangyuan.ycj.videolibrary.listener.DataSourceListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

/** Builds an ExoUserPlayer for a VideoPlayerView. */
public class VideoPlayerManager {
    public static class Builder {
        private final VideoPlayerView view;
        private DataSourceListener dataSource;
        private MediaSourceEventListener sourceListener;
        private boolean showVideoSwitch;

        /** type: the library's player kind; one kind is made here. */
        public Builder(int type, VideoPlayerView view) {
            this.view = view;
        }

        public Builder setDataSource(DataSourceListener dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setMediaSourceEventListener(MediaSourceEventListener listener) {
            this.sourceListener = listener;
            return this;
        }

        /** Switching between several sources; one source is played here. */
        public Builder setShowVideoSwitch(boolean show) {
            this.showVideoSwitch = show;
            return this;
        }

        public ExoUserPlayer create() {
            return new ExoUserPlayer(view, dataSource, sourceListener);
        }
    }
}
