// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player's time bar placed outside the player view (the mini bar's progress line). */
public class ExoDefaultTimeBarEx extends DefaultTimeBar {
    final List<TimeBar.OnScrubListener> scrubListeners = new CopyOnWriteArrayList<>();

    public ExoDefaultTimeBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(TimeBar.OnScrubListener listener) {
        super.addListener(listener);
        scrubListeners.add(listener);
    }

    @Override
    public void removeListener(TimeBar.OnScrubListener listener) {
        super.removeListener(listener);
        scrubListeners.remove(listener);
    }
}
