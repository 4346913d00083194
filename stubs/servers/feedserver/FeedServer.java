// Stand-in for the web sites whose RSS, Atom and RDF feeds the app reads (and the pages their items
// link to, the podcast audio their enclosures point at). Serves the files of a data folder and its
// sub-folders on 127.0.0.1; in XML documents "${base}" becomes this server's own address, so links
// and enclosures point back at it.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FeedServer {
    private final HttpServer server;
    private final File dataDir;

    /** Starts serving dataDir on 127.0.0.1:port (0 picks a free port). */
    public FeedServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address of a served file, e.g. url("news.rss"). */
    public String url(String name) {
        return "http://127.0.0.1:" + getPort() + "/" + name;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        File file = new File(dataDir, name);
        if (name.isEmpty() || name.contains("..") || name.startsWith(".") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = contentType(name);
        if (type.contains("xml")) {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".rss")) return "application/rss+xml; charset=utf-8";
        if (name.endsWith(".atom")) return "application/atom+xml; charset=utf-8";
        if (name.endsWith(".rdf")) return "application/rdf+xml; charset=utf-8";
        if (name.endsWith(".xml")) return "application/xml; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    /** Usage: FeedServer [port (18081)] [data folder (stubs/servers/feedserver/data)] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        File dir = new File(args.length > 1 ? args[1] : "stubs/servers/feedserver/data");
        FeedServer s = new FeedServer(port, dir);
        System.out.println("Feed server on " + s.url("") + " serving " + dir.getAbsolutePath());
    }
}
