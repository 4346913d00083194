/*
 * Tints a menu item's icon with a colour resource, leaving items that have no icon unchanged.
 */
package helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a menu item's icon with a colour resource.
 */
public class MenuTintHelper {
    public static void tint(Context context, MenuItem item, int colorRes) {
        Drawable icon = item.getIcon();
        if (icon == null) return;
        // mutate gives this icon its own state, so other users of the same drawable are not
        // tinted.
        icon = DrawableCompat.wrap(icon.mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        item.setIcon(icon);
    }
}
