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

    /** The part before the last '/', or null when there is none; null stays null. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : null;
    }
}
