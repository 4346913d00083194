package com.ralvevan.updater.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jimtechss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePromptActivityTest {
    private ActivityController<UpdatePromptActivity> start(int current, int burnt) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePromptActivity.class)
                .putExtra("current_version", current)
                .putExtra("new_version", 5)
                .putExtra("burnt_version", burnt)
                .putExtra("download_link", "http://127.0.0.1/app.apk")
                .putExtra("change_log", "Faster feeds");
        return Robolectric.buildActivity(UpdatePromptActivity.class, intent).setup();
    }

    @Test
    public void showsVersionsAndOpensTheLinkOrClosesOnNotNow() {
        UpdatePromptActivity activity = start(3, 1).get();
        assertEquals("3", ((TextView) activity.findViewById(R.id.sashko_current_version)).getText().toString());
        assertEquals("5", ((TextView) activity.findViewById(R.id.sashko_new_version)).getText().toString());
        assertEquals("Faster feeds", ((TextView) activity.findViewById(R.id.sashko_changeLog)).getText().toString());

        activity.findViewById(R.id.sashko_btn_accept_update).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/app.apk"), opened.getData());

        Button notNow = activity.findViewById(R.id.sashko_btn_not_now);
        assertEquals(View.VISIBLE, notNow.getVisibility());
        notNow.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcesTheUpdateAtOrBelowTheBurntVersion() {
        UpdatePromptActivity activity = start(2, 2).get();
        assertEquals(View.GONE, activity.findViewById(R.id.sashko_btn_not_now).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWhenAlreadyUpToDate() {
        assertTrue(start(5, 1).get().isFinishing());
    }
}
