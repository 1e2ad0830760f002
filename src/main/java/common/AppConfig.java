package common;

/**
 * Process-wide settings of the app build.
 */
public class AppConfig {
    /** Region switch: true selects the mainland servers for asset configs and downloads. */
    public static boolean isChina;

    public static boolean isChinaMainland;

    public static boolean isChinaRegion;

    public static boolean debugMode;

    /** The configuration level the application chose at start. */
    public static int level;

    public static void configure(int configLevel) {
        level = configLevel;
    }
}
