package store;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.metadata.MetadataModuleFeed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The in-memory cache of feeds (by id) and of their configuration (by feed id). Not android.app.DownloadManager.
 * feedMap stays null until the player first loads the feeds from the database.
 */
public class DownloadManager {
    public Hashtable<Long, Feed> feedMap;
    public List<Feed> feedList = new ArrayList<>();
    public Hashtable<Long, MetadataModuleFeed> moduleFeedMap = new Hashtable<>();

    public DownloadManager(ApplicationContext context) {
    }
}
