package p8

/**
 * Names the app's hidden gallery folders (".<appName>/private", ".<appName>/recycleBin").
 */
interface AppNameProvider {
    val appName: String?
}
