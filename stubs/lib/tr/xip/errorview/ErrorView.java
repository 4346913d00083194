// Stand-in for tr.xip ErrorView (not served by any registry): a centred message for an empty or failed screen.
// Its text comes from android:text on the layout tag; the app only sets the subtitle colour.
package tr.xip.errorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorView extends LinearLayout {
    private final TextView subtitle;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        subtitle = new TextView(context);
        subtitle.setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        subtitle.setText(a.getText(0));
        a.recycle();
        addView(subtitle);
    }

    public void setSubtitleColor(int color) {
        subtitle.setTextColor(color);
    }
}
