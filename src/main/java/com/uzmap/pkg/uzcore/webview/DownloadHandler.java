/*
 * Builds the DownloadListener a web view calls when a page links to a file. The callback sees
 * every download first, and a true answer ends the handling there. Otherwise a DownloadManager
 * request is built and enqueued, and the manager with the returned download id is registered
 * through UPExtraBridge so the finished file can be handled.
 */
package com.uzmap.pkg.uzcore.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.uzmap.pkg.uzapp.UPExtraBridge;

/**
 * Downloads what a page links to: the callback may take the download over, otherwise the system
 * download manager fetches the file and it is opened when done.
 */
public class DownloadHandler {

    public static DownloadListener create(final Context context, final Callback callback) {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                if (callback.onDownload(url, userAgent, contentDisposition, mimetype, contentLength)) {
                    return;
                }
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // Without the download service, the download is dropped silently.
                if (manager == null) {
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                // Sends the page's user agent so the server answers as it would answer the web
                // view.
                request.addRequestHeader("User-Agent", userAgent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saves into the Downloads directory under the app's own external files, with a
                // name URLUtil guesses from the URL, the Content-Disposition and the MIME type.
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                        URLUtil.guessFileName(url, contentDisposition, mimetype));
                UPExtraBridge.DownloadInfo info = new UPExtraBridge.DownloadInfo();
                info.enabled = true;
                info.downloadManager = manager;
                // enqueue starts the download and returns its id, which is kept in info for
                // registerDownloadReceiver.
                info.downloadId = manager.enqueue(request);
                UPExtraBridge.registerDownloadReceiver(context, info);
            }
        };
    }

    /**
     * Return true to take the download over; false lets the download manager fetch it.
     */
    public interface Callback {
        boolean onDownload(String url, String userAgent, String contentDisposition, String mimeType,
                           long contentLength);
    }
}
