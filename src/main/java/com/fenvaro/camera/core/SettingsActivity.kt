/*
 * Shows the settings screen. onCreate styles the window, sets up the toolbar and banner ad, and
 * then places a SettingsFragment in the container. The gift menu item appears only when gifts are
 * enabled and not hidden. When a gift list arrives through the listener callback, it is stored,
 * the menu is rebuilt and the gift switch view is refreshed. onResume hides the banner when ads
 * should be hidden, back navigation shows an interstitial after the default handling, and
 * onDestroy releases the gift view and the banner.
 */
package com.fenvaro.camera.core

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.fenvaro.promotion.ads.helper.AdsHelper
import gift.GiftHelper
import gift.GiftItem
import gift.GiftListListener
import giftutils.GiftUtils
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

class SettingsActivity : AppCompatActivity(), GiftListListener {

    private var giftSwitchView: GiftSwitchView? = null
    private var bannerLayout: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupWindow()
        setupToolbarAndAds()

        supportFragmentManager.beginTransaction()
            .replace(R.id.settings_container, SettingsFragment())
            .commit()
    }

    private fun setupWindow() {
        val version = Build.VERSION.SDK_INT
        window.apply {
            navigationBarColor = resources.getColor(R.color.settings_bar_color)
            // Lets content draw behind the status bar and asks for dark icons on both system bars.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Needed for the status and navigation bar colours set here to take effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = resources.getColor(R.color.settings_bar_color)
            // Cutout modes exist only from Android 9 (P); from that version, content extends into
            // cutouts on the short screen edges.
            if (version >= Build.VERSION_CODES.P) {
                val params = attributes
                params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Reassigning attributes is what applies the changed params to the window.
                attributes = params
            }
        }
    }

    private fun setupToolbarAndAds() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.settings)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener {
            handleNavigationClick(it)
        }
        // Inflated without a parent; the field keeps the switch view for the gift menu item and
        // for later refreshes.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_gift_switch, null)
        giftSwitchView = view.findViewById(R.id.gift_switch_view)

        val layout = findViewById<LinearLayout>(R.id.banner_layout)
        AdsHelper.getInstance(application)
            .loadBanner(applicationContext, layout)
        // Kept so onResume can hide the banner and onDestroy can release it.
        bannerLayout = layout
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        val giftItem = menu.findItem(R.id.menu_gift)
        // The item is visible only when gifts are enabled and not hidden; both other cases hide
        // it.
        if (GiftUtils.isGiftEnabled(this)) {
            if (!GiftHelper.isGiftHidden()) {
                giftItem.setVisible(true)
                GiftHelper.setupGiftMenuItem(this, giftItem, giftSwitchView)
            } else {
                giftItem.setVisible(false)
            }
        } else {
            giftItem.setVisible(false)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun handleNavigationClick(view: View) {
        // The toolbar back arrow goes through the overridden onBackPressed, so it also triggers
        // the interstitial ad.
        onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        giftSwitchView?.release()
        // The banner is released through the ads helper before its child views are cleared.
        bannerLayout?.let {
            AdsHelper.getInstance(application).releaseBanner(it)
            it.removeAllViews()
        }
    }

    override fun onResume() {
        super.onResume()
        if (GiftHelper.shouldHideAds(this)) {
            bannerLayout?.visibility = View.GONE
        }
    }

    override fun onGiftListLoaded(arrayList: ArrayList<GiftItem>?): Boolean {
        GiftHelper.setGiftList(arrayList)
        // Makes the system call onCreateOptionsMenu again, so the gift item's visibility is
        // re-evaluated after the list arrives.
        invalidateOptionsMenu()
        GiftHelper.refreshGiftSwitchView(this, giftSwitchView)
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling, which normally finishes this activity.
        AdsHelper.getInstance(application).showInterstitialAd(this)
    }
}
