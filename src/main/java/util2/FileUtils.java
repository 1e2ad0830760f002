/*
 * Two file operations: deleteFile removes a file or a whole folder tree by deleting children
 * first, and copy streams one file's bytes into another after making sure the target's folder
 * exists.
 */
package util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {
    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only folders recurse; the children's results
        // are ignored, and the folder's own delete then fails if any child remained.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Copies a file's bytes to another file, creating its folder. */
    public static void copy(File source, File target) throws IOException {
        File parent = target.getParentFile();
        // Throws when the missing folder cannot be created; an existing target file is
        // overwritten.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Both streams are closed even when reading or writing fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
