package util;

/**
 * The guid of a feed module: the MD5 of its feed URL in lower-case hex.
 */
public class HashUtils {
    public static String hash(String value) {
        return util.UrlUtils.toFileName(value);
    }
}
