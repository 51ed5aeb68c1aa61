/*
 * Lists the files of a gallery folder by absolute path.
 */
package files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File helpers for the gallery.
 */
public abstract class FileUtils {

    /**
     * The absolute paths of the files (not folders) in directory, in name order; empty when the
     * folder doesn't exist yet or can't be read.
     */
    public static List<String> listFilePaths(File directory) {
        List<String> paths = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files == null) {
            return paths;
        }
        // Arrays.sort uses File's natural order, which compares path names: with case-sensitive
        // names, B.jpg comes before a.jpg.
        Arrays.sort(files);
        for (File file : files) {
            // Skips folders and anything else that is not a regular file.
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
