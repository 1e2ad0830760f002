/*
 * Reads a whole InputStream into a String through a byte buffer; readString only calls
 * readToString.
 */
package util2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IoUtils {
    /** Reads the whole stream in the given charset and closes it. */
    public static String readToString(InputStream inputStream, String charset) throws IOException {
        // The caller's stream is closed here, also when reading throws.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // reads stays whole.
            return out.toString(charset);
        }
    }

    public static String readString(InputStream inputStream, String charset) throws IOException {
        return readToString(inputStream, charset);
    }
}
