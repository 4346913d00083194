package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runtime permission checks and requests (EasyPermissions).
 */
public class PermissionHelper {

    public static boolean hasPermissions(Context context, String... perms) {
        // From Android 10 apps write to the download folder through DownloadManager without the
        // storage permission, which is no longer granted there.
        List<String> needed = new ArrayList<>();
        for (String perm : forDevice(perms)) {
            if (!(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                needed.add(perm);
            }
        }
        return EasyPermissions.hasPermissions(context, needed.toArray(new String[0]));
    }

    public static void requestPermissions(Activity host, String rationale, int requestCode, String... perms) {
        EasyPermissions.requestPermissions(host, rationale, requestCode, forDevice(perms));
    }

    /**
     * From Android 13 the media store is read with the image, video and audio permissions, which
     * take the place of the storage read permission.
     */
    private static String[] forDevice(String... perms) {
        List<String> device = new ArrayList<>();
        for (String perm : perms) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                device.add(Manifest.permission.READ_MEDIA_IMAGES);
                device.add(Manifest.permission.READ_MEDIA_VIDEO);
                device.add(Manifest.permission.READ_MEDIA_AUDIO);
            } else {
                device.add(perm);
            }
        }
        return device.toArray(new String[0]);
    }
}
