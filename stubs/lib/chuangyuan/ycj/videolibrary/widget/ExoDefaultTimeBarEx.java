// Stand-in for the chuangyuan.ycj.videolibrary (yjPlay) player library, which no registry serves.
package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/** The player's time bar placed outside the player view (the mini bar's progress line). */
public class ExoDefaultTimeBarEx extends DefaultTimeBar {
    public ExoDefaultTimeBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
