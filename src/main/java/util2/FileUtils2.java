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

    /** The file name without its last extension ("a.b.jpg" gives "a.b"). */
    public static String fileNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file name's last extension without the dot, or null when it has none. */
    public static String fileExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }

    /** The path with one '/' at its end. */
    public static String ensureTrailingSeparator(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
