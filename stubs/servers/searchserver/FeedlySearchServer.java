// Stand-in for the Feedly feed search (GET /v3/search/feeds?query=&count=) that ExploreFragment calls
// through com.ralvevan.feedly.FeedlyService. Searches the feeds listed in data/feedly-feeds.tsv by keyword
// (title, description, website, feed id) and answers {"results":[...]} with the keys FeedlySearchResult reads.
package searchserver;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class FeedlySearchServer extends TsvSearch {
    public static final Path DEFAULT_DATA = Paths.get("stubs/servers/searchserver/data/feedly-feeds.tsv");

    private FeedlySearchServer(Path data) throws IOException {
        super(data);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static FeedlySearchServer start(int port, Path data) throws IOException {
        FeedlySearchServer feeds = new FeedlySearchServer(data);
        feeds.serve(port, "/v3/search/feeds", exchange -> {
            Map<String, String> params = query(exchange);
            List<Map<String, String>> found = feeds.search(params.get("query"), "title", "description", "website", "feedId");
            found.sort(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.getOrDefault("subscribers", "0"))).reversed());
            int count = intParam(params, "count", 20);
            if (found.size() > count) found = found.subList(0, count);
            send(exchange, 200, "{\"results\":" + results(found,
                    new String[] {"feedId", "title", "website", "visualUrl", "iconUrl", "coverUrl"}, "subscribers") + "}");
        });
        return feeds;
    }

    /** Arguments: [port, default 18083] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
        FeedlySearchServer s = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("Feedly search stand-in on " + s.baseUrl());
    }
}
