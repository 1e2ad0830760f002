/*
 * Hosts a gallery home screen: it picks a light or dark theme, embeds HomeFragment, and builds a
 * toolbar, a two-tab strip and a selection bar around it. The tabs are attached only after the
 * fragment reports that its view exists, because the mediator needs the fragment's mViewPager.
 * Selection-mode and selection-count events arrive over EventBus while the activity is started and
 * switch between the toolbar and the selection bar. The selection bar's buttons call back into the
 * fragment. Activity results and shared-element reentries are reposted as events, and gift loading
 * refreshes the toolbar badge.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.viewmodel.LibViewModel
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.util.EventBusHelper
import app.util.ThemeManager
import app.util.UiUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.gallery.util.DisplayUtils
import config.FeatureConfig
import callback.HomeCallback
import event.ActivityReenterEvent
import event.ActivityResultEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import app.gallery.listener.ActionCallbacks
import res.R
import gift.GiftHelper
import gift.GiftItem
import gift.GiftLoadCallback
import promotion.PromotionFlags
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView

class LibCameraHomeActivity : BaseActivity(), GiftLoadCallback, FeatureConfig {
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var selectTopView: SelectTopView
    /**
     * Stays null when the toolbar menu has no action_gift item, so every use goes through a safe
     * call.
     */
    private var giftBadgeView: GiftBadgeActionView? = null

    /**
     * Assigned in onCreate before initViews. The callbacks, back handling and event handlers all
     * dereference it, so none of them may run before onCreate.
     */
    private lateinit var homeFragment: HomeFragment

    /**
     * Makes sure the delayed sync is queued at most once per activity instance. A recreated
     * activity starts again with false.
     */
    private var hasScheduledLoad = false
    /**
     * Mirrors the last SelectModeEvent. While it is false, size events are ignored.
     */
    private var selectMode = false

    private val viewModel by viewModels<LibViewModel>()

    /**
     * Indexed by the mediator's tab position, so the pager must not expose more pages than this
     * list has entries.
     */
    private val tabTitles = listOf(
        R.string.home_tab_left,
        R.string.home_tab_right
    )

    /**
     * Set on homeFragment in onCreate. Attaching waits until the fragment's view is created,
     * because the pager lives in that view.
     */
    private val tabsReadyCallback = object : HomeCallback {
        override fun onViewCreated() {
            attachTabs()
        }
    }

    /**
     * Routes the selection bar's actions to the fragment: start opens the selection menu, end
     * selects everything, and cancel clears the selection.
     */
    private val selectCallback = object : ActionCallbacks {
        override fun onActionStart() {
            homeFragment.showSelectionMenu()
        }

        override fun onActionEnd() {
            homeFragment.selectAll()
        }

        override fun onActionCancel() {
            homeFragment.cancelSelection()
        }
    }

    private fun attachTabs() {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        // Called once per page. Position 0 gets a 10 dp right margin and position 1 gets a 10 dp
        // left margin, which leaves a 20 dp gap between the two centred tabs.
        TabLayoutMediator(tabLayout, homeFragment.mViewPager) { tab, position ->
            val tabParams = LinearLayout.LayoutParams(layoutParams)
            when (position) {
                0 -> {
                    tabParams.rightMargin = DisplayUtils.dpToPx(this@LibCameraHomeActivity, 10)
                }

                1 -> {
                    tabParams.leftMargin = DisplayUtils.dpToPx(this@LibCameraHomeActivity, 10)
                }
            }

            val tabItem = TabItem(this@LibCameraHomeActivity).apply {
                this.layoutParams = tabParams
                text = getString(tabTitles[position])
                // Every tab starts in the normal colour. The selection listener in initViews
                // recolours the selected one.
                setTextColor(ContextCompat.getColor(this@LibCameraHomeActivity, R.color.home_tab_normal_color))
            }

            tab.customView = tabItem

            // The tab's own padding is zeroed so that only the custom view's margins set the
            // spacing.
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
        }.attach()
    }

    private fun initViews() {
        toolbar = findViewById(R.id.home_toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        val menuItem = toolbar.menu.findItem(R.id.action_gift)
        if (menuItem != null) {
            // Throws a ClassCastException if the menu item's action view is not a
            // GiftBadgeActionView.
            giftBadgeView = menuItem.actionView as GiftBadgeActionView
            giftBadgeView?.setGiftColor(UiUtils.getColorAttr(this, R.attr.homeGiftColor))
            // When gifts are disabled, the item is hidden but the badge view is still kept.
            menuItem.isVisible = PromotionFlags.isGiftEnabled()
        }

        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_search -> {
                    // The search fragment receives the activity's extras and is tagged with its
                    // class name in fragment_container.
                    addFragment(
                        SearchFragment.newInstance(intent?.extras),
                        R.id.fragment_container,
                        SearchFragment::class.qualifiedName
                    )
                    true
                }

                else -> false
            }
        }

        tabLayout = findViewById(R.id.home_tab)

        // Both callbacks cast customView to TabItem, which relies on attachTabs having set a
        // TabItem on every tab.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val tabTextColor = UiUtils.getColorAttr(this@LibCameraHomeActivity, R.attr.homeTabSelectedColor)
                    val itemView = tab.customView as TabItem
                    itemView.setTextColor(tabTextColor)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val normalColor = ContextCompat.getColor(this@LibCameraHomeActivity, R.color.home_tab_normal_color)
                    val itemView = tab.customView as TabItem
                    itemView.setTextColor(normalColor)
                }
            }
        })

        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Setting the class loader lets the MediaItem parcelable be unmarshalled from the
            // extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val media: MediaItem? = data.getParcelableExtra("key-result-shared")
            val argsFromFragment: String? = data.getStringExtra("args-from-fragment")
            // An event is posted only when a shared item came back. The fragment name may be null.
            if (media != null) {
                EventBus.getDefault().post(
                    ActivityReenterEvent(
                        item = media,
                        fragmentName = argsFromFragment
                    )
                )
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is reposted whatever its code, so subscribers must filter by requestCode
        // themselves.
        EventBus.getDefault()
            .post(ActivityResultEvent(requestCode, resultCode, data))
    }

    /**
     * Order of handling: popped fragments such as search go first, then the home fragment may
     * consume the press, and otherwise the activity finishes.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else if (!homeFragment.onBackPressed()) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val isDarkMode = ThemeManager.getInstance(this).isDarkMode()
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(if (isDarkMode) R.style.HomeTheme_Dark else R.style.HomeTheme_Light)
        super.onCreate(savedInstanceState)

        setupImmersiveWindow(
            canUseBlackIcon = isDarkMode,
            canUseNavigationBarLightMode = isFullScreen()
        )

        setContentView(R.layout.activity_lib_camera_home)

        intent.extras?.let {
            // When key-full-screen is true, the root no longer fits system windows and draws
            // behind the bars. Without extras, the layout's own setting stays.
            val isFullScreen = it.getBoolean("key-full-screen", false)
            findViewById<ConstraintLayout>(R.id.home_root).fitsSystemWindows = !isFullScreen
        }

        checkGalleryPermissions()
        GiftHelper.loadGifts(this, this)

        // The commit is asynchronous, so the fragment's view does not exist yet. That is why tabs
        // are attached through the callback instead of here.
        homeFragment = HomeFragment.newInstance(intent?.extras).apply {
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_container, this).commit()
        }

        homeFragment.callback = tabsReadyCallback

        initViews()

        if (!hasScheduledLoad) {
            hasScheduledLoad = true
            // The sync runs 3000 ms after creation, posted on the tab strip's handler.
            tabLayout.postDelayed({
                viewModel.syncData()
            }, 3000)
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, while the activity is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isSelectMode
        selectTopView.visibility = if (event.isSelectMode) ViewGroup.VISIBLE else ViewGroup.GONE
        // INVISIBLE rather than GONE keeps the toolbar's layout space while the selection bar is
        // shown.
        toolbar.visibility = if (event.isSelectMode) ViewGroup.INVISIBLE else ViewGroup.VISIBLE
        homeFragment.onSelectModeChangeEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        // Counts that arrive outside selection mode are dropped, so the bar shows only values
        // received after the mode turned on.
        if (selectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setAllSelected(event.isSelectAll)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so events are missed while the activity is stopped.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    override fun isFeatureEnabled(): Boolean = false

    override fun getDetailActivityClass(): Class<LibMediaDetailActivity> = LibMediaDetailActivity::class.java

    /**
     * Stores the loaded list first so that updateGifts works on it. An IllegalStateException from
     * the update is only printed, so the badge refresh still runs. The method always returns true.
     */
    override fun onGiftsLoaded(result: ArrayList<GiftItem>): Boolean {
        GiftHelper.setGifts(result)
        try {
            GiftHelper.updateGifts(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        if (PromotionFlags.isGiftEnabled()) {
            giftBadgeView?.refreshBadge()
        }
        return true
    }
}
