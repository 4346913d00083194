package com.ralvevan.exoplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import util.ErrorLogger;

/** The downloads of the DownloadManager by media URL, and the actions on them. */
public class DownloadTracker {
    /** Stop reason of a download paused by the user. */
    public static final int STOP_REASON_PAUSED = 1;

    private final Context context;
    private final DownloadManager downloadManager;
    private final Class<? extends DownloadService> serviceClass;
    private final HashMap<String, Download> downloads = new HashMap<>();

    DownloadTracker(Context context, DownloadManager downloadManager, Class<? extends DownloadService> serviceClass) {
        this.context = context;
        this.downloadManager = downloadManager;
        this.serviceClass = serviceClass;
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, @Nullable Exception finalException) {
                downloads.put(download.request.uri.toString(), download);
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                downloads.remove(download.request.uri.toString());
            }
        });
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri.toString(), download);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /** The download of this URL, with its live progress while it runs; null if there is none. */
    public Download getDownload(String mediaUrl) {
        for (Download download : downloadManager.getCurrentDownloads()) {
            if (download.request.uri.toString().equals(mediaUrl)) return download;
        }
        return downloads.get(mediaUrl);
    }

    public Collection<Download> getDownloads() {
        return downloads.values();
    }

    /**
     * Queues the media at url under the id, with the title as its data. Progressive media has no
     * tracks to choose, so the fragment manager and renderers are not needed for it.
     */
    public void download(FragmentManager fragmentManager, String id, String title, String url, String extension, RenderersFactory renderersFactory) {
        DownloadRequest request = new DownloadRequest.Builder(id, Uri.parse(url)).setData(Util.getUtf8Bytes(title)).build();
        downloadManager.addDownload(request);
        startService();
    }

    /** Lifts a pause of all downloads. */
    public void resume() {
        downloadManager.resumeDownloads();
    }

    public void remove(String mediaUrl) {
        Download download = getDownload(mediaUrl);
        if (download != null) downloadManager.removeDownload(download.request.id);
    }

    public void pause(String mediaUrl) {
        Download download = getDownload(mediaUrl);
        if (download != null) downloadManager.setStopReason(download.request.id, STOP_REASON_PAUSED);
    }

    public void resume(String mediaUrl) {
        Download download = getDownload(mediaUrl);
        if (download != null) {
            downloadManager.setStopReason(download.request.id, Download.STOP_REASON_NONE);
            startService();
        }
    }

    /** The service keeps the downloads running in the background, with their notification. */
    private void startService() {
        try {
            DownloadService.start(context, serviceClass);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
