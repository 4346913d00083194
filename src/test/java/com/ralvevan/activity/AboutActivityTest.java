/*
 * Checks that the main screen's about menu item starts the about page, and that this page shows
 * the app icon, name and version. The menu click is only recorded, so the started intent is read
 * from the shadow and used to build a new about activity. Its content view tree is then flattened,
 * and the text and image views are inspected in tree order.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jimtechss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Depth-first, pre-order walk: each view is added before its children. This keeps out in
     * on-screen tree order, which the indexed text assertions rely on.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theMainScreenOpensTheAboutPageWithTheAppIconNameAndVersion() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_about);
        Intent opened = shadowOf(main).getNextStartedActivity();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, opened).setup().get();
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), views);
        List<String> texts = new ArrayList<>();
        int icon = 0;
        for (View v : views) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
            if (v instanceof ImageView) icon = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
        }
        assertEquals(R.drawable.app_icon, icon);
        assertEquals("Reader", texts.get(0));
        assertEquals("Version: 1.0", texts.get(1));
    }
}
