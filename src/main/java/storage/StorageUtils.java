/*
 * Resolves the root of shared external storage through Environment and returns its absolute path
 * as a string, from a class that has only static use.
 */
package storage;

import android.os.Environment;

/**
 * Where the app keeps the photos and videos that it saves for the user.
 */
public abstract class StorageUtils {

    /**
     * The root of the shared external storage, without a trailing slash.
     */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
