// Stand-in for com.sackcentury:shinebutton, whose served 1.0.0 cannot run here: its click animation
// needs com.daasuu:EasingInterpolator, which is not served. A checkable image that a click toggles
// and that takes the fill colour while checked.
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShineButton extends AppCompatImageView {
    private boolean checked;
    private int fillColor = Color.RED;
    private final int normalColor = Color.GRAY;

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(normalColor);
    }

    public void setBtnFillColor(int color) {
        fillColor = color;
        setColorFilter(checked ? fillColor : normalColor);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        setColorFilter(checked ? fillColor : normalColor);
        if (animate) {
            animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(() -> animate().scaleX(1f).scaleY(1f).setDuration(150));
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }
}
