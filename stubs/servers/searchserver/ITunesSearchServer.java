// Stand-in for the iTunes Search API (GET /search?media=&term=&limit=) that ExploreFragment calls through
// com.ralvevan.itunes.ITunesService. Searches the podcasts listed in data/itunes-podcasts.tsv by keyword
// (collection, artist, genre), keeps the requested media kind and answers {"resultCount":n,"results":[...]}
// with the keys ITunesSearchResult reads.
package searchserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public final class ITunesSearchServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs/servers/searchserver/data/itunes-podcasts.tsv");

    private static final String[] TEXT = {"wrapperType", "kind", "artistName", "collectionName", "trackName",
            "collectionViewUrl", "feedUrl", "artworkUrl30", "artworkUrl60", "artworkUrl100", "artworkUrl600",
            "releaseDate", "country", "primaryGenreName"};
    private static final String[] NUMBERS = {"collectionId", "trackId", "trackCount"};

    private final HttpServer server;

    private ITunesSearchServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static ITunesSearchServer start(int port, Path data) throws IOException {
        TsvSearch podcasts = new TsvSearch(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", exchange -> {
            Map<String, String> params = TsvSearch.query(exchange);
            String media = params.getOrDefault("media", "all");
            List<Map<String, String>> found = podcasts.search(params.get("term"), "collectionName", "artistName", "primaryGenreName");
            if (!media.equals("all")) found.removeIf(row -> !media.equals(row.get("kind")));
            int limit = TsvSearch.intParam(params, "limit", 50);
            if (found.size() > limit) found = found.subList(0, limit);
            StringBuilder out = new StringBuilder("{\"resultCount\":").append(found.size()).append(",\"results\":[");
            for (int i = 0; i < found.size(); i++) {
                Map<String, String> row = found.get(i);
                if (i > 0) out.append(',');
                out.append('{');
                for (String column : TEXT) TsvSearch.member(out, row, column, false);
                for (String column : NUMBERS) TsvSearch.member(out, row, column, true);
                out.append('}');
            }
            out.append("]}");
            TsvSearch.send(exchange, 200, out.toString());
        });
        server.start();
        return new ITunesSearchServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port, default 18084] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18084;
        ITunesSearchServer s = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("iTunes search stand-in on " + s.baseUrl());
    }
}
