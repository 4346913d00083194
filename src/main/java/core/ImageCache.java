package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Files cached under a directory of the app's cache storage, each named by its key.
 */
public class ImageCache {

    /** Where the directory lives: SDCardCache = the external cache dir, else the internal one. */
    public enum Location { SDCardCache }

    private final Context context;
    private Location location;
    private String directory = "";

    public ImageCache(Context context) {
        this.context = context;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /** The absolute path of the cache directory, created if absent. */
    public String getCacheDirectory() {
        File root = location == Location.SDCardCache ? context.getExternalCacheDir() : null;
        if (root == null) root = context.getCacheDir();
        File dir = new File(root, directory);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private File file(String key) {
        return new File(getCacheDirectory(), key);
    }

    public boolean exists(String key) {
        return file(key).exists();
    }

    public void delete(String key) {
        file(key).delete();
    }

    public String readFile(String key, String charset) throws java.io.IOException {
        File f = file(key);
        byte[] data = new byte[(int) f.length()];
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(f))) {
            in.readFully(data);
        }
        return new String(data, Charset.forName(charset));
    }

    public Uri getCachedUri(String key) {
        return exists(key) ? Uri.fromFile(file(key)) : null;
    }

    public Bitmap getCachedBitmap(String key) {
        return exists(key) ? BitmapFactory.decodeFile(file(key).getPath()) : null;
    }
}
