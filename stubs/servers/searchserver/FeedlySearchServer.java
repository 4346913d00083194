// Stand-in for the Feedly feed search (GET /v3/search/feeds?query=&count=) that ExploreFragment calls
// through com.ralvevan.feedly.FeedlyService. Searches the feeds listed in data/feedly-feeds.tsv by keyword
// (title, description, website, feed id) and answers {"results":[...]} with the keys FeedlySearchResult reads.
package searchserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class FeedlySearchServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs/servers/searchserver/data/feedly-feeds.tsv");

    private final HttpServer server;

    private FeedlySearchServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static FeedlySearchServer start(int port, Path data) throws IOException {
        TsvSearch feeds = new TsvSearch(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/search/feeds", exchange -> {
            Map<String, String> params = TsvSearch.query(exchange);
            List<Map<String, String>> found = feeds.search(params.get("query"), "title", "description", "website", "feedId");
            found.sort(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.getOrDefault("subscribers", "0"))).reversed());
            int count = TsvSearch.intParam(params, "count", 20);
            StringBuilder out = new StringBuilder("{\"results\":[");
            for (int i = 0; i < found.size() && i < count; i++) {
                Map<String, String> row = found.get(i);
                if (i > 0) out.append(',');
                out.append('{');
                for (String column : new String[] {"feedId", "title", "website", "visualUrl", "iconUrl", "coverUrl"}) {
                    TsvSearch.member(out, row, column, false);
                }
                TsvSearch.member(out, row, "subscribers", true);
                out.append('}');
            }
            out.append("]}");
            TsvSearch.send(exchange, 200, out.toString());
        });
        server.start();
        return new FeedlySearchServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port, default 18083] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
        FeedlySearchServer s = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("Feedly search stand-in on " + s.baseUrl());
    }
}
