/*
 * Supplies the base application with fixed settings: debug off, one plugin from PluginFactory, the
 * app name and the privacy policy page. At startup it sets the editor's context, starts sticker
 * syncing, configures AppConfig and fetches a strings file for the current language in the
 * background. The fetch repeats on every configuration change.
 */
package com.fenvaro.camera5

import android.content.Context
import android.content.res.Configuration
import com.fenvaro.lib.photos.editor.EditorConfig
import common.AppConfig
import helper.BaseContextHelper
import app.selrolia.StringDownloadTask
import net.fenvaro.android.xmlparser.application.AbstractApplication
import asset.parser.StickerManager
import plugin.Plugin
import provider.PluginFactory

class MainApplication : AbstractApplication() {
    private val tag = "ArApplication"
    override fun isDebugMode(): Boolean {
        return false
    }

    override fun getPlugins(): MutableList<Plugin> {
        return mutableListOf(PluginFactory.getInstance().create())
    }

    override fun getAppName(): String {
        return "Camera5"
    }

    override fun getPrivacyPolicyUrl(): String {
        return "https://privacy.example/camera-policy"
    }

    private fun downloadLocalizedStrings() {
        // Only the language part of the locale goes into the file path, so "en-US" gives "en".
        val language = resources.configuration.locale.language
        val url =
            "https://files.example/facamera/luts/string/$language/strings.xml"
        // Each call starts a new thread, so each configuration change, rotation included, starts
        // one more fetch.
        Thread(StringDownloadTask(applicationContext, url, language)).start()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // The helper receives the raw base context before onCreate runs.
        BaseContextHelper.attach(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        downloadLocalizedStrings()
    }

    override fun onCreate() {
        super.onCreate()
        EditorConfig.setAppContext(this)
        StickerManager.getInstance(this, false).startSync()
        AppConfig.configure(3)
        downloadLocalizedStrings()

    }
}
