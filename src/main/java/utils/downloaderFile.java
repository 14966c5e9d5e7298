/*
 * Hands one url to the system DownloadManager, saving it at a given file path, with or without a
 * completion notification.
 */
package utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class downloaderFile {

    /** Enqueues url into storePath and returns the download id. DownloadManager throws on a url it refuses. */
    public static long notificationDownloader(Activity activity, String url, String storePath, boolean notify) {
        File file = new File(storePath);
        // The title is the file's last name segment, so a storePath ending in "/clip.mp4" shows as
        // "clip.mp4". The destination is a file uri of that same path.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(file.getName())
                .setDestinationUri(Uri.fromFile(file))
                .setNotificationVisibility(notify
                        ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        return ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
