package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Cache file names for URLs: the MD5 of the URL in hex.
 */
public class UrlUtils {
    public static String toFileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
