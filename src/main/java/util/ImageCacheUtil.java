package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;

/** Images in Fresco's main disk cache, keyed by their URI. */
public final class ImageCacheUtil {
    private ImageCacheUtil() {
    }

    private static CacheKey key(Uri uri) {
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);
    }

    /** The cached file of the image at uri; null when it is not cached. */
    public static File getCachedFile(Uri uri) {
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(key(uri));
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static boolean isCached(Uri uri) {
        return Fresco.getImagePipelineFactory().getMainFileCache().hasKeySync(key(uri));
    }

    /** The image saved under key (a URI string); null when there is none. */
    public static Bitmap loadBitmap(String key) {
        File file = getCachedFile(Uri.parse(key));
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void saveBitmap(Bitmap bitmap, String key) {
        try {
            Fresco.getImagePipelineFactory().getMainFileCache().insert(key(Uri.parse(key)),
                    out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }
}
