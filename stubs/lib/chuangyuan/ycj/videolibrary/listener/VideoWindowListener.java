// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.listener;

/** Told which window of the timeline plays, out of how many. */
public interface VideoWindowListener {
    void onCurrentIndex(int index, int windowCount);
}
