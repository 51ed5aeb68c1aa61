// Stand-in for the support-chat SDK's small UI helpers, which aren't served here: toasts, the
// layout direction, the app's package name and a file's MIME type.
package com.zoho.livechat.android.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zoho.livechat.android.ZohoLiveChat;

import java.util.Locale;

/**
 * Toasts and small lookups for the chat screen. Everything works from the application that the
 * chat was initialised with; without one, toasts are skipped.
 */
public final class MobilistenUtil {
    private MobilistenUtil() {
    }

    /** Shows the string resource as a short toast. */
    public static void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    /** Shows the string resource as a toast of the given length (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(int resId, int duration) {
        Application app = application();
        if (app != null) {
            showToast(app.getString(resId), duration);
        }
    }

    /** Shows the text as a short toast. */
    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /** Shows the text as a toast of the given length; a call off the main thread is posted to it. */
    public static void showToast(final String text, final int duration) {
        final Application app = application();
        if (app == null || text == null) {
            return;
        }
        Runnable show = () -> Toast.makeText(app, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Shows a message for the user (an error or a notice) as a long toast. */
    public static void showMessage(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /** True when the current locale is written right to left. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The app's package name (the file provider's authority starts with it), or null before init. */
    public static String getPackageName() {
        Application app = application();
        return app != null ? app.getPackageName() : null;
    }

    private static Application application() {
        ZohoLiveChat.ApplicationManager manager = ZohoLiveChat.getApplicationManager();
        return manager != null ? manager.getApplication() : null;
    }

    /** File helpers. */
    public static final class FileUtils {
        private FileUtils() {
        }

        /**
         * The MIME type of a file: what the content resolver reports for a content URI, otherwise
         * the type registered for the file's extension; null when neither is known.
         */
        public static String getMimeType(Uri uri) {
            if (uri == null) {
                return null;
            }
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Application app = application();
                if (app != null) {
                    String type = app.getContentResolver().getType(uri);
                    if (type != null) {
                        return type;
                    }
                }
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (TextUtils.isEmpty(extension)) {
                String path = uri.getLastPathSegment();
                int dot = path != null ? path.lastIndexOf('.') : -1;
                extension = dot >= 0 ? path.substring(dot + 1) : null;
            }
            if (TextUtils.isEmpty(extension)) {
                return null;
            }
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
    }
}
