package core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.fragment.ExploreFragment;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import feedserver.FeedServer;
import util.HashUtils;

/** Test support, used as a rule: the feed server over a copy of its data; a subscribed feed module; the tests' one wait. */
public class FeedTestSupport extends ExternalResource {
    public final TemporaryFolder tmp = new TemporaryFolder();
    public FeedServer server;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        Path data = Paths.get("stubs/servers/feedserver/data");
        try (Stream<Path> files = Files.walk(data)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, tmp.getRoot().toPath().resolve(data.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new FeedServer(0, tmp.getRoot());
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    /** Subscribes a feed as Explore's search result does: its SubscribeTask stores a module and its feed. Returns the module id. */
    public static Long subscribe(ApplicationContext app, String name, String link) {
        ExploreFragment explore = new ExploreFragment();
        explore.appContext = app;
        ExploreFragment.SubscribeTask task = explore.new SubscribeTask(explore.new RowItem(name, null, "+", "Feed", 0L, "feed.webp",
                HashUtils.hash(link), false, null, true, false, null, link, false));
        task.doInBackground();
        return task.module.getModuleId();
    }

    /** Runs the main looper and its clock until the condition holds; fails after 60 s (background work runs on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (long until = System.currentTimeMillis() + 60000; ; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            LockSupport.parkNanos(10000000);
        }
    }
}
