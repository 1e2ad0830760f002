/*
 * Shows the settings screen and handles taps on four preference keys. Preferences read and write
 * through a WrapPreferenceDataStore obtained from AndroidX Startup's AppInitializer. The store is
 * attached to the preference manager before the XML is inflated, so the inflated preferences use
 * it. Taps open rating, an update check, feedback, or the privacy page.
 */
package com.fenvaro.camera.core

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.startup.AppInitializer
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.fa.puzzle.FaCameraCallbackUtils
import com.fenvaro.camera.fa.startup.PrefsDataStoreInitializer
import gift.GiftHelper
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity
import rating.RateUsHelper

class SettingsFragment : PreferenceFragmentCompat() {
    private lateinit var prefsDataStore: WrapPreferenceDataStore
    private lateinit var preferenceScreen: PreferenceScreen

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        prefsDataStore =
            AppInitializer.getInstance(requireActivity().applicationContext)
                .initializeComponent(PrefsDataStoreInitializer::class.java)
        preferenceManager.preferenceDataStore = prefsDataStore
        setPreferencesFromResource(SecondaryStyleIds.themeStyle, rootKey)
        preferenceScreen = getPreferenceScreen()
    }

    /**
     * Returning true marks the click handled; any other key returns false so the default
     * preference handling runs.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        when (preference.key) {
            "pref_camera_ad_rate_4_us" -> {
                RateUsHelper.rate(context)
                return true
            }
            "pref_camera_update_key" -> {
                GiftHelper.checkUpdate(context)
                return true
            }
            "pref_promotion_ic_feedback" -> {
                FeedbackActivity.start(requireActivity(), 1)
                return true
            }
            "pref_privacy_key" -> {
                // The privacy page opens only when the proxy chain yields a non-null name, but the
                // click is consumed either way.
                FaCameraCallbackUtils.createProxy()?.callbackProxy?.proxyName?.let {
                    PrivacyActivity.start(
                        requireContext(),
                        it
                    )
                }
                return true
            }
        }
        return false
    }
}
