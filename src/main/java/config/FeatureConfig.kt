package config

/**
 * What a gallery host activity offers its pages: whether the extra features are on, and which
 * activity opens an item in full screen (null: the page's own default).
 */
interface FeatureConfig {
    fun isFeatureEnabled(): Boolean = false

    fun getDetailActivityClass(): Class<*>? = null
}
