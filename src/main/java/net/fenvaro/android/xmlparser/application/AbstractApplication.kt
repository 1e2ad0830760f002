package net.fenvaro.android.xmlparser.application

import android.app.Application
import android.content.pm.ApplicationInfo
import ads.AdsApplication
import androidx.work.Configuration
import plugin.Plugin

/**
 * Base of the app's Application. It keeps the running instance for callers that have no Context,
 * and answers the ad layer: ads are off, so no ad key is handed out. WorkManager starts on demand
 * with its default configuration.
 */
abstract class AbstractApplication : Application(), AdsApplication, Configuration.Provider {

    abstract override fun isDebugMode(): Boolean

    abstract fun getPlugins(): MutableList<Plugin>

    abstract fun getAppName(): String

    abstract fun getPrivacyPolicyUrl(): String

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    override fun getAdsKey(source: Int, type: Int): String = ""

    override fun isAdsEnabled(): Boolean = false

    override fun isTestMode(): Boolean = isDebugMode()

    override fun isDebuggable(): Boolean =
        applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    companion object {
        private var application: AbstractApplication? = null

        @JvmStatic
        fun getApplication(): AbstractApplication = application
            ?: throw IllegalStateException("The application has not been created yet")
    }
}
