// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.listener;

/** Told when the player view enters or leaves fullscreen. */
public interface OnFullscreenListener {
    void onFullscreen(boolean fullscreen);
}
