/*
 * Hosts a BaseDetailFragment that the subclass creates, placing it in detail_container. The window
 * is configured before super.onCreate runs. It posts EventBus events on pause, restart and
 * destroy. Pressing back may show an interstitial ad first, and the screen finishes when the ad is
 * dismissed. On close, finishAfterTransition returns the current item and the origin tag as the
 * activity result.
 */
package gallery.detail

import ads.AdCallback
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.util.ThemeManager
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.promotion.ads.helper.AdsHelper
import event.DetailClosedEvent
import event.DetailPausedEvent
import event.DetailRestartedEvent
import org.greenrobot.eventbus.EventBus

/**
 * DetailActivity 配合 DetailFragment 工作，用于查看照片/视频的详细信息
 */
abstract class DetailActivity : BaseActivity() {

    /**
     * Assigned in onCreate, so showDetailFragment and getDetailFragment throw if they are called
     * before that.
     */
    private lateinit var detailFragment : BaseDetailFragment
    /**
     * Null when the extra is absent, which leads to RESULT_CANCELED and a finish without a
     * transition.
     */
    private var fromFragment: String? = null
    /**
     * True after recreation from saved state, which forces a plain finish with no animation.
     */
    private var isRestored = false
    private var stateSaved = false
    /**
     * True when an interstitial was shown on back. It survives recreation through the saved
     * bundle.
     */
    private var showInterstitialAd = false

    abstract fun createDetailFragment(args: Bundle?): BaseDetailFragment

    abstract fun setupWindow(isFullscreen: Boolean)

    /**
     * By default, dark mode means a fullscreen window.
     */
    open fun isFullScreen2() : Boolean {
        return ThemeManager.getInstance(this).isDarkMode()
    }

    /** True where the status bar takes dark icons over a light screen. */
    open fun isLightStatusBar(): Boolean = false

    fun showDetailFragment() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.detail_container, detailFragment)
                .commit()
    }

    override fun onCreate(b: Bundle?) {
        // Computed and applied before super.onCreate and setContentView run.
        val isFullScreen = isFullScreen2()
        setupWindow(isFullScreen)
        super.onCreate(b)
        PlayerController.obtain(applicationContext).bindLifecycle(this)
        setContentView(R.layout.activity_detail)
        intent.extras?.let {
            fromFragment = it.getString("args-from-fragment")
        }
        // This local shadows the field; setDetailFragment stores it.
        var detailFragment = createDetailFragment(intent.extras)
        detailFragment.arguments = intent.extras
        setDetailFragment(detailFragment)
        // After recreation the fragment manager holds the restored fragment, so it replaces the
        // fresh one; if several match, the last one wins.
        if (b != null) {
            for (f in supportFragmentManager.fragments) {
                if (f is BaseDetailFragment) {
                    setDetailFragment(f)
                }
            }
        }
        val mode = ViewMode.getMode()
        setupImmersiveWindow(
                isFullScreen,
                when (mode) {
                    // Modes 5 and 4 pass 0 as the second argument, and every other mode passes
                    // Int.MAX_VALUE.
                    5, 4 -> 0
                    else -> Int.MAX_VALUE
                },
                isLightStatusBar()
        )
        isRestored = b !== null // 如果组件被重新启动，b 不为空
    }

    override fun onDestroy() {
        super.onDestroy()
        // stateSaved lets listeners tell whether the close came after state was saved.
        EventBus.getDefault().post(DetailClosedEvent(this.fromFragment, this.stateSaved))
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(DetailPausedEvent())
    }

    override fun onRestart() {
        super.onRestart()
        EventBus.getDefault().post(DetailRestartedEvent())
    }

    override fun onRestoreInstanceState(b: Bundle) {
        super.onRestoreInstanceState(b)
        showInterstitialAd = b.getBoolean("key-show-interstitial-ad")
    }

    override fun onResume() {
        super.onResume()
        // Cleared here and set again by onSaveInstanceState.
        stateSaved = false
        // If an ad was shown before recreation, the screen closes as soon as it resumes.
        if (showInterstitialAd) {
            finishAfterTransition()
        }
    }

    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        b.putBoolean("key-show-interstitial-ad", showInterstitialAd)
        stateSaved = true
    }

    override fun onBackPressed() {
        // The return value says whether an ad was shown. Dismissing the ad finishes the screen,
        // and the failure callback does nothing.
        showInterstitialAd = AdsHelper.getInstance(
                application).showInterstitialAd(this, "", object : AdCallback {
            override fun onAdFailedToShow() {
            }

            override fun onAdDismissed() {
                finishAfterTransition()
            }
        })
        // Default back handling runs only when no ad was shown.
        if (!showInterstitialAd) {
            super.onBackPressed()
        }
    }

    override fun finishAfterTransition() {
        val item = getDetailFragment().getCurrentItem2()
        // Hand the current item back to the fragment that opened this screen.
        val resultIntent = Intent()

        // RESULT_OK requires both a current item and an origin fragment.
        if (item !== null && fromFragment != null) {
            resultIntent.putExtra("key-result-shared", item)
            fromFragment?.let {
                resultIntent.putExtra("args-from-fragment", it)
            }
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent)
        }
        // The shared transition is used only when opened from a fragment and not recreated;
        // otherwise the screen finishes with no animation.
        if (fromFragment !== null && !isRestored) {
            super.finishAfterTransition()
        } else {
            overridePendingTransition(0, 0)
            finish()
        }
    }

    protected fun getDetailFragment() : BaseDetailFragment {
        return detailFragment
    }

    protected fun setDetailFragment(fragment: BaseDetailFragment) {
        this.detailFragment = fragment
    }
}
