package plugin

/**
 * A part the application hands to its base at start (see AbstractApplication.getPlugins).
 */
interface Plugin
