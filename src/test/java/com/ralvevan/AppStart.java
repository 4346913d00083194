package com.ralvevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: plays Android's part. Starts the stand-in servers, lets Robolectric create the
 * Application named in the manifest, starts the launcher activity (or the one asked for), saves a
 * screenshot and prints the visible text. Not a test: its name is outside surefire's test
 * patterns, so only `mvn -q -o test -Dtest=AppStart` runs it. Options (-D):
 * start.activity=class name, or start.action / start.uri for an implicit intent;
 * start.extra.NAME=value puts an extra on the intent: true/false as a boolean, a whole number as an
 * int, else a string; start.png=screenshot file (target/start.png); start.wait=ms to let background
 * work finish (2000).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /** The stand-in servers (stubs/servers), each started by its main(port) on its fixed port. */
    static final String[][] SERVERS = {
            {"feedserver.FeedServer", "18081"},
            {"forumserver.ForumServer", "18082"},
            {"searchserver.FeedlySearchServer", "18083"},
            {"searchserver.ITunesSearchServer", "18084"},
    };

    @Test
    public void start() throws Exception {
        for (String[] server : SERVERS) {
            try {
                Class.forName(server[0]).getMethod("main", String[].class).invoke(null, (Object) new String[]{server[1]});
            } catch (java.lang.reflect.InvocationTargetException e) {
                System.out.println(server[0] + " did not start on " + server[1] + ": " + e.getCause());
            }
        }

        Context app = RuntimeEnvironment.getApplication();
        Intent intent;
        if (System.getProperty("start.activity") != null) {
            intent = new Intent().setClassName(app, System.getProperty("start.activity"));
        } else if (System.getProperty("start.action") != null || System.getProperty("start.uri") != null) {
            intent = new Intent(System.getProperty("start.action", Intent.ACTION_VIEW));
            if (System.getProperty("start.uri") != null) intent.setData(Uri.parse(System.getProperty("start.uri")));
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (!name.startsWith("start.extra.")) continue;
            String key = name.substring("start.extra.".length()), value = System.getProperty(name);
            if (value.matches("true|false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+L")) intent.putExtra(key, Long.parseLong(value.substring(0, value.length() - 1)));
            else intent.putExtra(key, value);
        }
        jvmFresco(app);
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Intent: " + intent);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        long until = System.currentTimeMillis() + Long.getLong("start.wait", 2000);
        while (System.currentTimeMillis() < until) {
            // the clock runs and frames are drawn, as on a phone, so that fades and animations go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("It started: " + next);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight()
                + ") saved to " + png.getAbsolutePath() + "; its text:");
        printText(root);
    }

    /** Re-initializes Fresco for the JVM, which lacks its native code: Java memory chunks and transcoder. */
    public static void jvmFresco(Context app) {
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build(), null, false);
    }

    private static void printText(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
