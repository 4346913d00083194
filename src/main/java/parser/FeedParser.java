package parser;

import android.util.Xml;

import com.ralvevan.context.ApplicationContext;
import com.ralvevan.data.Feed;
import com.ralvevan.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads feed.getLink() and parses it when its root element is the one of this parser's format.
 * The result carries a new Feed (link, title, web link, image) and the items; any failure gives
 * Status.Failed, so callers can try the next format.
 */
public abstract class FeedParser {
    static final String NS_ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";
    static final String NS_MEDIA = "http://search.yahoo.com/mrss/";
    static final String NS_DC = "http://purl.org/dc/elements/1.1/";

    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm z",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    private static final Pattern IMG = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    protected final ApplicationContext appContext;
    private final String rootName;

    protected FeedParser(ApplicationContext appContext, String rootName) {
        this.appContext = appContext;
        this.rootName = rootName;
    }

    public ParseResult parse(Feed feed) {
        Feed parsed = new Feed();
        parsed.setLink(feed.getLink());
        List<FeedItem> items = new ArrayList<FeedItem>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(feed.getLink()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (appContext != null && appContext.userAgent != null) {
                conn.setRequestProperty("User-Agent", appContext.userAgent);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ParseResult(ParseResult.Status.Failed, null, null);
            }
            try (InputStream in = conn.getInputStream()) {
                XmlPullParser p = Xml.newPullParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(in, null);
                p.nextTag();
                if (!rootName.equals(p.getName())) {
                    return new ParseResult(ParseResult.Status.Failed, null, null);
                }
                read(p, parsed, items);
                // a document cut short ends without closing its root element
                if (p.getEventType() != XmlPullParser.END_TAG) {
                    return new ParseResult(ParseResult.Status.Failed, null, null);
                }
            }
            return new ParseResult(ParseResult.Status.Success, parsed, items);
        } catch (Exception ex) {
            return new ParseResult(ParseResult.Status.Failed, null, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Parses with the feed's own format, or tries RSS, Atom and RDF in turn and keeps the one that reads. */
    public static ParseResult parseAny(ApplicationContext appContext, Feed feed) {
        ParseResult result = null;
        for (Feed.FeedTypeEnum type : Feed.FeedTypeEnum.values()) {
            if (feed.getFeedType() != null && feed.getFeedType() != type) continue;
            FeedParser parser = type == Feed.FeedTypeEnum.RSS ? new RssParser(appContext)
                    : type == Feed.FeedTypeEnum.ATOM ? new AtomParser(appContext) : new RdfParser(appContext);
            result = parser.parse(feed);
            if (result.getStatus() == ParseResult.Status.Success) {
                result.getFeed().setFeedType(type);
                break;
            }
        }
        return result;
    }

    /** Reads the document from its root element (the parser stands on it). */
    protected abstract void read(XmlPullParser p, Feed feed, List<FeedItem> items) throws Exception;

    /** Moves to the next child element of the element at depth; false at that element's end. */
    static boolean nextChild(XmlPullParser p, int depth) throws Exception {
        int event;
        while ((event = p.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.END_TAG && p.getDepth() == depth) return false;
            if (event == XmlPullParser.START_TAG && p.getDepth() == depth + 1) return true;
        }
        return false;
    }

    /** All text inside the current element; the parser ends on its end tag. */
    static String text(XmlPullParser p) throws Exception {
        int depth = p.getDepth();
        StringBuilder sb = new StringBuilder();
        int event;
        while (!((event = p.next()) == XmlPullParser.END_TAG && p.getDepth() == depth)) {
            if (event == XmlPullParser.TEXT) sb.append(p.getText());
            if (event == XmlPullParser.END_DOCUMENT) break;
        }
        return sb.toString().trim();
    }

    static boolean is(XmlPullParser p, String ns, String name) {
        return name.equals(p.getName()) && ns.equals(p.getNamespace());
    }

    static Date parseDate(String s) {
        if (s == null) return null;
        s = s.trim().replaceAll("(\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1").replaceAll("Z$", "+00:00");
        for (String pattern : DATE_FORMATS) {
            SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
            ParsePosition pos = new ParsePosition(0);
            Date d = fmt.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) return d;
        }
        return null;
    }

    /** "HH:MM:SS", "MM:SS" or seconds, in ms. */
    static Integer parseDuration(String s) {
        try {
            int seconds = 0;
            for (String part : s.trim().split(":")) seconds = seconds * 60 + Integer.parseInt(part.trim());
            return seconds * 1000;
        } catch (Exception ex) {
            return null;
        }
    }

    /** The first image of an item's HTML, used when the item names no thumbnail. */
    static String firstImage(String html) {
        if (html == null) return null;
        Matcher m = IMG.matcher(html);
        return m.find() ? m.group(1) : null;
    }

    static void finishItem(FeedItem item, List<FeedItem> items) {
        if (item.getGuid() == null || item.getGuid().isEmpty()) item.setGuid(item.getLink());
        if (item.getThumbnail() == null) item.setThumbnail(firstImage(item.getDescription()));
        items.add(item);
    }
}
