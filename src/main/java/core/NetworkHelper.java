package core;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.ralvevan.context.ApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import common.FileHelper;

/**
 * Downloads folder and file names for downloads. The folder is the app's external Download folder,
 * which DownloadManager writes to without a storage permission.
 */
public class NetworkHelper {
    private final ApplicationContext context;

    public NetworkHelper(ApplicationContext context) {
        this.context = context;
    }

    public File getDownloadDir() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public void prepareDownloadDir() {
        getDownloadDir().mkdirs();
    }

    public String getFileName(String contentDisposition, String url, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadUri(String fileName) {
        return Uri.fromFile(new File(getDownloadDir(), fileName));
    }

    /**
     * The files of the download folder: by name (A to Z, ignoring case), by date (newest first) or
     * by size (largest first).
     */
    public List<File> listFiles(FileHelper.SortOrder sortOrder) {
        File[] files = getDownloadDir().listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? Collections.emptyList() : Arrays.asList(files));
        if (sortOrder == FileHelper.SortOrder.Date) {
            list.sort(Comparator.comparingLong(File::lastModified).reversed());
        } else if (sortOrder == FileHelper.SortOrder.Size) {
            list.sort(Comparator.comparingLong(File::length).reversed());
        } else {
            list.sort(Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        }
        return list;
    }
}
