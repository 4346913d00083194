package com.ralvevan.updater.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;

import com.ralvevan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The main screen's update check, fed the server's answer without fetching the hidden URL. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdaterTest {
    private Intent respond(MainActivity activity, String json) throws Exception {
        Class<?> task = Class.forName("com.ralvevan.updater.core.VersionUpdater$UpdateCheckTask");
        Constructor<?> ctor = task.getDeclaredConstructor(VersionUpdater.class);
        ctor.setAccessible(true);
        Method onPostExecute = task.getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);
        onPostExecute.invoke(ctor.newInstance(activity.versionUpdater), json);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlyANewerVersionOpensThePrompt() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The installed version is the manifest's versionCode 1.
        assertNull(respond(activity, "{\"version\":1,\"Burnt-version\":0,\"changelog\":\"\",\"link\":\"\"}"));

        Intent prompt = respond(activity, "{\"version\":4,\"Burnt-version\":1,\"changelog\":\"Fixes\",\"link\":\"http://127.0.0.1/a.apk\"}");
        assertEquals(UpdatePromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(1, prompt.getIntExtra("current_version", 0));
        assertEquals(4, prompt.getIntExtra("new_version", 0));
        assertEquals("http://127.0.0.1/a.apk", prompt.getStringExtra("download_link"));
        assertEquals(1, prompt.getIntExtra("burnt_version", 0));
    }

    @Test
    public void anImmediateCheckAsksTheServerAndListeningEndsWithTheScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        VersionUpdater updater = controller.get().versionUpdater;
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        updater.checkImmediately();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(1, checks.size());

        controller.destroy();
        assertFalse(((Handler) field(updater, "mHandler")).hasCallbacks((Runnable) field(updater, "checkRunnable")));
    }

    private Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
