// Stand-in for the iTunes Search API (GET /search?media=&term=&limit=) that ExploreFragment calls through
// com.ralvevan.itunes.ITunesService. Searches the podcasts listed in data/itunes-podcasts.tsv by keyword
// (collection, artist, genre), keeps the requested media kind and answers {"resultCount":n,"results":[...]}
// with the keys ITunesSearchResult reads.
package searchserver;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

public final class ITunesSearchServer extends TsvSearch {
    public static final Path DEFAULT_DATA = Paths.get("stubs/servers/searchserver/data/itunes-podcasts.tsv");

    private static final String[] TEXT = {"wrapperType", "kind", "artistName", "collectionName", "trackName",
            "collectionViewUrl", "feedUrl", "artworkUrl30", "artworkUrl60", "artworkUrl100", "artworkUrl600",
            "releaseDate", "country", "primaryGenreName"};
    private static final String[] NUMBERS = {"collectionId", "trackId", "trackCount"};

    private ITunesSearchServer(Path data) throws IOException {
        super(data);
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public static ITunesSearchServer start(int port, Path data) throws IOException {
        ITunesSearchServer podcasts = new ITunesSearchServer(data);
        podcasts.serve(port, "/search", exchange -> {
            Map<String, String> params = query(exchange);
            String media = params.getOrDefault("media", "all");
            List<Map<String, String>> found = podcasts.search(params.get("term"), "collectionName", "artistName", "primaryGenreName");
            if (!media.equals("all")) found.removeIf(row -> !media.equals(row.get("kind")));
            int limit = intParam(params, "limit", 50);
            if (found.size() > limit) found = found.subList(0, limit);
            send(exchange, 200, "{\"resultCount\":" + found.size() + ",\"results\":" + results(found, TEXT, NUMBERS) + "}");
        });
        return podcasts;
    }

    /** Arguments: [port, default 18084] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18084;
        ITunesSearchServer s = start(port, args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA);
        System.out.println("iTunes search stand-in on " + s.baseUrl());
    }
}
