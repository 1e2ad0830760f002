package common;

/**
 * Process-wide settings of the app build.
 */
public class AppConfig {
    /** Region switch: true selects the mainland servers for asset configs and downloads. */
    public static boolean isChina;
}
