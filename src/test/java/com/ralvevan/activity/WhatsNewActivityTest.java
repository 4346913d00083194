/*
 * Checks that a version upgrade opens the What's new screen with the configured notes: raising the
 * version code makes runVersionUpgrade start WhatsNewActivity, which is built from that intent,
 * loads the HTML through loadDataWithBaseURL, shows its title and finishes on close.
 */
package com.ralvevan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jimtechss.R;
import com.ralvevan.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    @Test
    public void anUpgradeShowsTheConfiguredNotesUntilClosed() {
        // The HTML is compared as given, so the notes reach the web view unchanged.
        String notes = "<h1>2.0</h1><p>Offline podcasts</p>";
        app.metadata.MetadataSetting.WhatsNew = notes;
        // One higher than the installed version, which is what triggers the upgrade path.
        app.metadata.MetadataApplication.ApplicationVersionCode++;
        app.runVersionUpgrade();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), started.getComponent().getClassName());
        WhatsNewActivity activity = Robolectric.buildActivity(WhatsNewActivity.class, started).setup().get();
        assertEquals(notes, shadowOf(activity.webView).getLastLoadDataWithBaseURL().data);
        assertEquals("What's new", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
