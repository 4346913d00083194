/*
 * Holds one parse outcome. On failure the parsers pass a null feed and null items, so callers
 * check the status before using the feed.
 */
package parser;

import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import java.util.ArrayList;
import java.util.List;

/** What a feed parser returns: the status, the parsed feed and its items. */
public class ParseResult {
    public enum Status { Success, Failed }

    private final Status status;
    private final Feed feed;
    private final List<FeedItem> items;

    public ParseResult(Status status, Feed feed, List<FeedItem> items) {
        this.status = status;
        this.feed = feed;
        // A null list becomes an empty one, so getItems never returns null.
        this.items = items != null ? items : new ArrayList<FeedItem>();
    }

    public Status getStatus() {
        return status;
    }

    public Feed getFeed() {
        return feed;
    }

    public List<FeedItem> getItems() {
        return items;
    }
}
