/*
 * A button whose background becomes a flat rounded rectangle of one colour once setButtonColor is
 * called; until then it keeps its theme background.
 */
package com.ralvevan.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A flat button: a rounded rectangle filled with one colour.
 */
public class FButton extends AppCompatButton {
    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonColor(int color) {
        GradientDrawable background = new GradientDrawable();
        // The radius is 4 dp in pixels, e.g. 8 px at density 2.
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        background.setColor(color);
        setBackground(background);
    }
}
