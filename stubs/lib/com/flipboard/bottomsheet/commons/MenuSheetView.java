// Stand-in for Flipboard bottomsheet-commons' MenuSheetView (not served), in the modified form the app
// calls: a 5-argument constructor with a dark flag and inflateMenu(menuRes, disabledItemIds).
package com.flipboard.bottomsheet.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

/** A menu shown as a list of rows, for a bottom sheet. */
public class MenuSheetView extends LinearLayout {
    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final OnMenuItemClickListener listener;
    private final boolean dark;

    /**
     * The type argument is ignored, so items always come out as a vertical list of rows. The
     * library lays out MenuType.GRID as a grid instead.
     */
    public MenuSheetView(Context context, MenuType type, CharSequence title, OnMenuItemClickListener listener, boolean dark) {
        super(context);
        this.listener = listener;
        this.dark = dark;
        setOrientation(VERTICAL);
        if (title != null) {
            addView(row(title, false));
        }
    }

    /** Inflates the menu into rows; the listed item ids are shown disabled. */
    @SuppressLint("RestrictedApi")
    public void inflateMenu(int menuRes, List<Integer> disabledItemIds) {
        MenuBuilder menu = new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            boolean enabled = item.isEnabled() && (disabledItemIds == null || !disabledItemIds.contains(item.getItemId()));
            item.setEnabled(enabled);
            TextView row = row(item.getTitle(), enabled);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            if (enabled) {
                row.setOnClickListener(v -> listener.onMenuItemClick(item));
            }
            addView(row);
        }
    }

    private TextView row(CharSequence text, boolean enabled) {
        TextView row = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        row.setText(text);
        row.setEnabled(enabled);
        int color = dark ? Color.WHITE : Color.BLACK;
        row.setTextColor(enabled ? color : Color.GRAY);
        return row;
    }
}
