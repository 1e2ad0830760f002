/*
 * Hosts a HomeAlbumFragment and builds a two-tab strip over that fragment's ViewPager, with a
 * toolbar that offers search and a gift badge. onCreate sets the theme, adds the fragment and
 * gives it a callback. When the fragment reports that its view exists, tabs are attached to its
 * pager. While the activity is started, EventBus selection events swap the toolbar for the
 * selection bar and update its count, and the bar's actions are forwarded back to the fragment.
 * Activity results and reenter transitions are reposted as events for other subscribers.
 */
package com.fenvaro.photos.gallery.home

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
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
import app.gallery.util.DisplayUtils
import event.ActivityResultEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import event.ActivityReenterEvent
import config.FeatureConfig
import gift.GiftHelper
import gift.GiftItem
import gift.GiftResultListener
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import callback.HomeCallback
import promotion.PromotionFlags
import app.gallery.listener.ActionCallbacks
import app.util.EventBusHelper
import app.util.ThemeManager
import app.util.UiUtils

class LibFileManagerHomeActivity : BaseActivity(),
    GiftResultListener, FeatureConfig {
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var selectTopView: SelectTopView
    private lateinit var fileManagerHomeFragment: HomeAlbumFragment
    private var giftBadgeView: GiftBadgeActionView? = null
    private val viewModel: LibViewModel by viewModels()
    /**
     * Makes sure the delayed sync in onCreate is posted only once per instance; a recreated
     * activity starts with false again and posts it again.
     */
    private var tabCheckScheduled = false
    /**
     * Indexed by tab position in setupTabLayout, so the pager must not expose more pages than
     * there are entries here.
     */
    private val tabTitleResIds = listOf(
        R.string.lib_file_manager,
        R.string.lib_recently_added
    )

    // 是否处于选择模式
    private var selectMode = false

    /**
     * The fragment calls this once its view exists; at replace() time mViewPager is not ready yet,
     * because commit() runs asynchronously.
     */
    private val tabSetupCallback: HomeCallback = object : HomeCallback {
        override fun onViewCreated() {
            setupTabLayout()
        }
    }

    private fun setupTabLayout() {
        TabLayoutMediator(tabLayout, fileManagerHomeFragment.mViewPager) { tab, position ->
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER
            // Position 0 gets a 10dp right margin and position 1 a 10dp left margin, so the two
            // centred tabs end up 20dp apart.
            when (position) {
                0 -> {
                    layoutParams.rightMargin = DisplayUtils.dpToPx(this@LibFileManagerHomeActivity, 10)
                }

                1 -> {
                    layoutParams.leftMargin = DisplayUtils.dpToPx(this@LibFileManagerHomeActivity, 10)
                }
            }
            tab.setCustomView(TabItem(this@LibFileManagerHomeActivity).apply {
                this.layoutParams = layoutParams
                text = getString(tabTitleResIds[position])
                // Each tab starts in the colour for its selection state; the listener registered in initViews
                // recolours tabs as they are selected or unselected.
                setTextColor(
                    if (position == fileManagerHomeFragment.mViewPager.currentItem) {
                        UiUtils.getColorAttr(this@LibFileManagerHomeActivity, R.attr.xml_home_tab_text_color_selected)
                    } else {
                        ContextCompat.getColor(this@LibFileManagerHomeActivity, R.color.xml_home_tab_text_color)
                    }
                )
            })
            // Clears the tab view's own padding so that only the custom view's margins decide the
            // spacing.
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
        }.attach()
    }

    /**
     * Maps the selection bar's actions onto the fragment: start shows the selection menu, end
     * selects all, and cancel clears the selection.
     */
    private val selectCallback = object : ActionCallbacks {
        override fun onActionStart() {
            fileManagerHomeFragment.showSelectionMenu()
        }

        override fun onActionEnd() {
            fileManagerHomeFragment.selectAll()
        }

        override fun onActionCancel() {
            fileManagerHomeFragment.cancelSelection()
        }
    }

    private fun initViews() {
        toolbar = findViewById(R.id.home_toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // If the menu has no gift item, giftBadgeView stays null and later badge refreshes are
        // skipped; the cast assumes the item's action view is a GiftBadgeActionView.
        toolbar.menu.findItem(R.id.action_vip_gift)?.apply {
            giftBadgeView = actionView as GiftBadgeActionView
            giftBadgeView?.setGiftColor(
                UiUtils.getColorAttr(
                    this@LibFileManagerHomeActivity, R.attr.xml_toolbar_gift_color
                )
            )
            isVisible = PromotionFlags.isGiftEnabled()
        }
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_search -> {
                    // Returning true marks the search click as handled; any other item returns
                    // false and is left to default handling.
                    addFragment(
                        SearchFragment.newInstance(intent?.extras),
                        R.id.flSearchContainer,
                        SearchFragment::class.simpleName
                    )
                    true
                }

                else -> {
                    false
                }
            }
        }
        tabLayout = findViewById(R.id.home_tab)
        // The casts to TabItem rely on setupTabLayout having given every tab a TabItem custom
        // view.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val color = UiUtils.getColorAttr(
                        this@LibFileManagerHomeActivity,
                        R.attr.xml_home_tab_text_color_selected
                    )
                    (tab.customView as TabItem).setTextColor(color)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val color = ContextCompat.getColor(
                        this@LibFileManagerHomeActivity, R.color.xml_home_tab_text_color
                    )
                    (tab.customView as TabItem).setTextColor(color)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        selectTopView = findViewById(R.id.select_top_bar)
        selectTopView.setup()
        selectTopView.setSelectCallback(selectCallback)
    }

    /**
     * The list is stored before the refresh, so an IllegalStateException from refreshGifts is only
     * logged and the badge is still refreshed when gifts are enabled. The method always reports
     * the results as consumed.
     */
    override fun onResultsReceived(reminders: ArrayList<GiftItem>?): Boolean {
        GiftHelper.updateGiftList(reminders)
        try {
            GiftHelper.refreshGifts(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (PromotionFlags.isGiftEnabled()) {
            giftBadgeView?.refreshBadge()
        }
        return true
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // The class loader has to be set before reading the extra, or the MediaItem parcelable
            // cannot be unmarshalled. If "key-result-shared" is missing, no event is posted;
            // "args-from-fragment" may be null.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val response = data.getParcelableExtra<MediaItem>("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            response?.let {
                EventBus.getDefault().post(ActivityReenterEvent(item = it, fragmentName = from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is reposted whatever its requestCode, and subscribers filter for the ones
        // they own.
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onBackPressed() {
        // Back first pops this activity's fragment back stack, for example the search fragment.
        // Otherwise it lets the home fragment handle back (such as leaving selection) and finishes
        // only when the fragment returns false.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (!fileManagerHomeFragment.onBackPressed()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val darkMode = ThemeManager.getInstance(this).isDarkMode()
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use the dark or light attributes.
        setTheme(if (darkMode) R.style.Theme_LibFileManagerHomeDarkTheme else R.style.Theme_LibFileManagerHomeLightTheme)
        super.onCreate(savedInstanceState)
        setupImmersiveWindow(darkMode, canUseNavigationBarLightMode = isFullScreen())
        setContentView(R.layout.lib_activity_file_manager_home)
        val extras = intent.extras
        if (extras != null) {
            // With "key-full-screen" true, the root no longer fits system windows and content
            // draws under the system bars; without extras the layout's default is kept.
            val fullScreen = extras.getBoolean("key-full-screen", false)
            findViewById<ConstraintLayout>(R.id.clRoot).fitsSystemWindows = !fullScreen
        }
        checkGalleryPermissions()
        GiftHelper.requestGifts(this, this)
        val fragment = HomeAlbumFragment.newInstance(intent?.extras)
        // The field is assigned right after commit, but the fragment's views don't exist yet,
        // which is why tab setup waits for the callback.
        supportFragmentManager.beginTransaction().replace(R.id.flContainer, fragment).commit()
        fileManagerHomeFragment = fragment
        fragment.callback = tabSetupCallback
        initViews()
        // Runs viewModel.syncData() roughly 3000 ms later through the tab layout's message queue,
        // on the main thread.
        if (!tabCheckScheduled) {
            tabCheckScheduled = true
            tabLayout.postDelayed({
                viewModel.syncData()
            }, 3000)
        }
    }

    // 处理选择模式变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        // Kept so that size events can be ignored outside selection mode.
        selectMode = event.isSelectMode
        selectTopView.visibility = if (event.isSelectMode) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the toolbar's space, so the layout below doesn't shift
        // while the selection bar is shown.
        toolbar.visibility = if (event.isSelectMode) View.INVISIBLE else View.VISIBLE
    }

    // 处理选择数量变化事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        // Size events that arrive while not in selection mode are dropped and leave the bar's
        // count untouched.
        if (selectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setAllSelected(event.isSelectAll)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so this activity only subscribes between onStart
        // and onStop.
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    /**
     * Always reports the feature as disabled for this activity.
     */
    override fun isFeatureEnabled(): Boolean {
        return false
    }

    /**
     * Tells FeatureConfig users which activity opens a single media item.
     */
    override fun getDetailActivityClass(): Class<*>? {
        return LibMediaDetailActivity::class.java
    }
}
