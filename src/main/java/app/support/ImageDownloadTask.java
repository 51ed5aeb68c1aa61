/*
 * Downloads one message attachment on its own thread into the file that AttachmentFileUtil maps to
 * fileKey, publishing per-message state through MessageExtrasStore. run() opens the connection,
 * saveImageToFile prepares the file, and copyWithProgress streams bytes while reporting percentage
 * progress and checking ImageDownloadTracker so an untracked download stops. Whatever the outcome,
 * run() clears the progress and removes the message from the tracker, so the same message can be
 * started again.
 */
package app.support;

import app.common.DisplayUtil;

import http.ImageUrlBuilder;
import message.MessageExtrasStore;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.OperatorImageListener;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.HttpUrl;

public class ImageDownloadTask extends Thread {
    private Boolean useFallbackImage = false;
    private HttpUrl.Builder urlBuilder;
    private String fileKey;
    private double contentLength;
    private OperatorImageListener listener = null;
    private String messageId;
    private String chatId = null;

    public ImageDownloadTask(String chatId, String messageId, HttpUrl.Builder builder, String key, long contentLength) {
        urlBuilder = builder;
        fileKey = key;
        this.contentLength = contentLength;
        this.chatId = chatId;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        InputStream is = null;
        try {
            // Empty extras are set before connecting; each failure path below resets them to null.
            MessageExtrasStore.setExtras(chatId, messageId, new Message.Extras());
            HttpURLConnection conn = ImageUrlBuilder.openConnection(urlBuilder);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                saveImageToFile(is);
            } else {
                MessageExtrasStore.setExtras(chatId, messageId, null);
                if (listener != null) {
                    if (useFallbackImage) {
                        listener.onSuccess(MobilistenInitProvider.getApplication().getResources().getDrawable(R.drawable.m2));
                    } else {
                        listener.onSuccess(null);
                    }
                    listener = null;
                }
            }
        } catch (Exception e) {
            MessageExtrasStore.setExtras(chatId, messageId, null);
        } finally {
            // Runs on success and failure alike; without removePending the tracker would refuse
            // later downloads for this message id.
            MessageExtrasStore.setProgress(chatId, messageId, null);
            ImageDownloadTracker.getInstance().removePending(messageId);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    LiveChatUtil.log(e1);
                }
            }
        }
    }

    private void saveImageToFile(InputStream is) {
        File file = null;
        FileOutputStream fos = null;
        try {
            file = AttachmentFileUtil.INSTANCE.getFileFromDisk(fileKey);
            // Any file left from an earlier attempt is deleted first so the new bytes start in an
            // empty file.
            if (file.exists()) {
                FileHelper.deleteFile(file);
            }
            FileHelper.createFile(file);
            fos = new FileOutputStream(file);
            copyWithProgress(is, fos);
        } catch (Exception e) {
            if (file != null) {
                FileHelper.deleteFile(file);
            }
            MessageExtrasStore.setExtras(chatId, messageId, null);
            LiveChatUtil.log(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.e(DisplayUtil.getLogTag(), e.getMessage());
                }
            }
        }
    }

    private void copyWithProgress(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        int totalBytesRead = 0;
        int p = -1;
        boolean hasProceeded = false;

        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);

            // A content length of zero means progress cannot be computed, so bytes are copied with
            // no progress updates and no tracker checks.
            if (contentLength == 0) {
                continue;
            }

            totalBytesRead += bytesRead;

            // The division is done in double because contentLength is a double: with 1000 bytes
            // expected and 500 read, progress is 50.
            int progress = (int) ((totalBytesRead / contentLength) * 100);

            // Progress is published only when the whole percentage changes, which limits store
            // updates to about one per percent.
            if (chatId != null && !messageId.isEmpty() && p != progress) {
                MessageExtrasStore.setProgress(chatId, messageId, progress);
                p = progress;
            }

            // At 100 percent the extras cached under the file key are copied to the message, and
            // the message becomes a File type when media metadata could not be read.
            if (progress == 100) {
                Message.Extras extras = MessageExtrasStore.getExtras(fileKey);

                if (extras != null) {
                    MessageExtrasStore.setExtras(chatId, messageId, extras);
                    if (extras.isMediaMetaDataRetrieverFailed()) {
                        MessageExtrasStore.setMessageType(chatId, messageId, Message.Type.File);
                    }
                }

                hasProceeded = true;
            }

            // The tracker check runs only while the bytes read do not exceed the expected length
            // and the completion step did not run in this iteration; once more bytes arrive than
            // expected, they are copied without checking.
            if (totalBytesRead <= contentLength && !hasProceeded) {
                // Abort once the download is no longer tracked as pending
                if (ImageDownloadTracker.getInstance().canDownload(messageId)) {
                    throw new IOException();
                }
                continue;
            }

            if (totalBytesRead >= contentLength * progress / 100.0) {
                hasProceeded = false;
            }
        }
        out.flush();
    }
}
