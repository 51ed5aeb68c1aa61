/*
 * Process-wide registry of message ids with a download in flight, reached through a lazily created
 * single instance.
 */
package app.support;

import java.util.ArrayList;

import okhttp3.HttpUrl;

public class ImageDownloadTracker {
    private static ImageDownloadTracker instance;
    private ArrayList pendingUrls = new ArrayList();

    public static ImageDownloadTracker getInstance() {
        if (instance == null) {
            instance = new ImageDownloadTracker();
        }
        return instance;
    }

    /**
     * A message already pending is ignored, so repeated calls start at most one ImageDownloadTask
     * per id until that task removes it.
     */
    public void startDownload(String chatId, String messageId, HttpUrl.Builder url, String key, long contentLength) {
        if (!isPending(messageId)) {
            pendingUrls.add(messageId);
            new ImageDownloadTask(chatId, messageId, url, key, contentLength).start();
        }
    }

    public boolean isPending(String url) {
        return pendingUrls.contains(url);
    }

    /**
     * True when the id is not pending; the running task treats true as the signal to abort.
     */
    public boolean canDownload(String messageId) {
        return !pendingUrls.contains(messageId);
    }

    public void removePending(String messageId) {
        pendingUrls.remove(messageId);
    }
}
