package core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.Module;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import feedserver.FeedServer;

/** Test support, used as a rule: the feed server over a copy of its data; and a subscribed feed module. */
public class FeedTestSupport extends ExternalResource {
    public final TemporaryFolder tmp = new TemporaryFolder();
    public FeedServer server;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        for (File f : new File("stubs/servers/feedserver/data").listFiles()) {
            Files.copy(f.toPath(), new File(tmp.getRoot(), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new FeedServer(0, tmp.getRoot());
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    /** Subscribes a feed the way Explore does: a module, then its feed. Returns the module id. */
    public static Long subscribe(ApplicationContext app, String name, String link) {
        Module module = new Module();
        module.setType("Feed");
        module.setName(name);
        module.setGuid(link);
        module.setIsAdded(true);
        app.dbManager.insertModule(module);
        Feed feed = new Feed();
        feed.setModuleId(module.getModuleId());
        feed.setGuid(link);
        feed.setLink(link);
        app.dbManager.insertFeed(feed);
        return module.getModuleId();
    }

    /** Runs the main looper until the condition holds, for up to 60 s (background tasks run on real threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
