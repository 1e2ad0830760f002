package com.fenvaro.camera.fa.data

/**
 * The download addresses in the code stay the defaults. The system property "fenvaro.server"
 * (a base such as http://localhost:8080) points them at another server: the scheme and host of
 * each address are replaced by it, the path is kept.
 */
object ServerUrls {
    const val PROPERTY = "fenvaro.server"

    @JvmStatic
    fun resolve(url: String): String {
        val base = System.getProperty(PROPERTY) ?: return url
        return url.replaceFirst(Regex("^https?://[^/]+"), base.trimEnd('/'))
    }
}
