package util2;

/**
 * Path-string helpers.
 */
public class FileUtils2 {
    /** The part after the last '/', or the whole path; null stays null. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }
}
