package compat;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests across Android versions. The answer always comes back through the
 * activity's onRequestPermissionsResult, also where no dialog is needed: before Android 6, where
 * permissions are granted at install, and for WRITE_EXTERNAL_STORAGE from Android 10 on, where the
 * app writes to the public Download folder through DownloadManager without it and Android 13
 * refuses it without asking.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (!isUnneeded(permission)) {
                toAsk.add(permission);
            }
        }
        // Only the permissions still needed are asked for, and the answer lists those alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !toAsk.isEmpty()) {
            activity.requestPermissions(toAsk.toArray(new String[0]), requestCode);
            return;
        }
        // Answered as the system would, after the caller has returned.
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = isUnneeded(permissions[i])
                    ? PackageManager.PERMISSION_GRANTED
                    : activity.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) activity)
                            .onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        });
    }

    private static boolean isUnneeded(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
    }
}
