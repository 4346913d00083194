/*
 * An edit field that shows a clear icon as a compound drawable at its left or right end while it
 * has text, and empties itself when a finished tap lands on that icon. A text watcher refreshes
 * the icon after every edit. The touch handler hit-tests the tap against the icon's bounds plus
 * the drawable padding.
 */
package com.ralvevan.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear icon at its left or right end, shown while it holds text; a tap on the
 * icon empties it.
 */
public class ClearableEditText extends AppCompatEditText {
    public enum Location {
        LEFT,
        RIGHT
    }

    private Location location = Location.RIGHT;
    private Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is 1.2 times the text size, e.g. 40 px text gives a 48 px square. The bounds
        // must be set because setCompoundDrawables draws with the bounds the drawable already has.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        // Sets the starting icon state for any text given in the layout.
        updateIcon();
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        updateIcon();
    }

    private void updateIcon() {
        // Null removes the icon, so empty text shows nothing at that end.
        Drawable icon = getText() != null && getText().length() > 0 ? clearIcon : null;
        // Top and bottom drawables are kept and the opposite end is cleared, so switching sides
        // leaves no second icon behind.
        Drawable[] drawables = getCompoundDrawables();
        if (location == Location.LEFT) {
            setCompoundDrawables(icon, drawables[1], null, drawables[3]);
        } else {
            setCompoundDrawables(null, drawables[1], icon, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getText() != null && getText().length() > 0) {
            // The hit area reaches in from the padded edge by the icon width plus the drawable
            // padding. With a 48 px icon, 8 px padding, 12 px right padding and a 400 px width,
            // taps at x ≥ 332 clear the field.
            int iconWidth = clearIcon.getBounds().width() + getCompoundDrawablePadding();
            boolean onIcon = location == Location.LEFT
                    ? event.getX() <= getPaddingLeft() + iconWidth
                    : event.getX() >= getWidth() - getPaddingRight() - iconWidth;
            if (onIcon) {
                // setText fires the watcher, which hides the icon; returning true consumes the up
                // event.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
