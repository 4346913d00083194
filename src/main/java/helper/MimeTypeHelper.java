package helper;

import android.webkit.MimeTypeMap;

/**
 * The MIME type of a URL or path by its file extension; null when unknown.
 */
public class MimeTypeHelper {
    public static String getMimeType(String urlOrPath) {
        if (urlOrPath == null) return null;
        String ext = MimeTypeMap.getFileExtensionFromUrl(urlOrPath);
        if (ext == null || ext.isEmpty()) {
            int dot = urlOrPath.lastIndexOf('.');
            if (dot < 0 || dot < urlOrPath.lastIndexOf('/')) return null;
            ext = urlOrPath.substring(dot + 1);
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(java.util.Locale.ROOT));
    }
}
