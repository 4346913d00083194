package helper;

import android.content.Context;
import android.view.MenuItem;

public class IconTinter {
    public static void tint(Context context, MenuItem item, int colorRes) {
        MenuTintHelper.tint(context, item, colorRes);
    }
}
