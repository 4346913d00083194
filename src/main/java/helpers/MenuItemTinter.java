package helpers;

import android.content.Context;
import android.view.MenuItem;

import helper.MenuTintHelper;

public class MenuItemTinter {
    public static void tint(Context context, MenuItem item, int colorRes) {
        MenuTintHelper.tint(context, item, colorRes);
    }
}
