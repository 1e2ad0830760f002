/*
 * Activity that hosts a CameraAlbumFragment with the banner turned on, plus a toolbar and a
 * selection bar, and switches between normal and select mode on EventBus events. onCreate sets the
 * theme before super.onCreate, inflates the layout, binds the views and only then adds the
 * fragment. The selection bar's callbacks and the back key both act on that fragment. It registers
 * with EventBusHelper in onStart and unregisters in onStop. A MediaItem returned from the detail
 * screen is re-posted as an ActivityReenterEvent.
 */
package com.fenvaro.photos.gallery.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.base.BaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import config.FeatureConfig
import event.SelectModeEvent
import event.SelectSizeEvent
import event.ActivityReenterEvent
import gallery.R
import gift.GiftHelper
import app.gallery.listener.ActionCallbacks
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import promotion.PromotionFlags
import app.util.EventBusHelper
import app.util.ThemeManager

class LibCameraAlbumActivity : BaseActivity() , FeatureConfig {
    private lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    /**
     * Assigned in onCreate; selectCallback and onBackPressed dereference it, so they depend on
     * onCreate having run.
     */
    private lateinit var albumFragment: CameraAlbumFragment
    /**
     * 记录是否为选择器模式
     */
    private var selectMode = false
    /**
     * These callbacks read albumFragment only when they are invoked, which happens after onCreate
     * has assigned it.
     */
    private val selectCallback = object : ActionCallbacks {
        override fun onActionStart() {
            albumFragment.selectAllItems()
        }

        override fun onActionEnd() {
            albumFragment.postResetSelection()
        }

        override fun onActionCancel() {
            albumFragment.clearSelection()
        }
    }

    /**
     * Reports the FeatureConfig flag as disabled for this screen.
     */
    override fun isFeatureEnabled(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be applied before super.onCreate and setContentView so that inflated
        // views pick up its attributes.
        val isDarkMode = ThemeManager.getInstance(this@LibCameraAlbumActivity).isDarkMode()
        setTheme(if (isDarkMode) R.style.DarkTheme else R.style.LightTheme)
        super.onCreate(savedInstanceState)
        setupImmersiveWindow(isDarkMode)
        setContentView(R.layout.activity_camera_album)
        onContentViewCreated()
        intent.extras?.let {
            // If key-full-screen is true, the root stops fitting system windows and the content
            // can draw under the system bars. Without extras, the layout keeps its own setting.
            val isFullScreen = it.getBoolean("key-full-screen", false)
            findViewById<ConstraintLayout>(R.id.album_root).fitsSystemWindows =
                !isFullScreen
        }
        initViews()
        // The activity's extras become the fragment's arguments, and true turns the banner on.
        albumFragment = CameraAlbumFragment.newInstance(intent?.extras, true)
        addFragment(
            albumFragment,
            R.id.album_container,
            CameraAlbumFragment::class.java.name,
            false
        )
    }

    private fun initViews() {
        toolbar = findViewById<Toolbar>(R.id.album_toolbar).apply {
            setOnMenuItemClickListener { item -> onMenuItemClick(item) }
            setNavigationOnClickListener { view -> onNavigationClick(view) }
            // findItem returns null when the menu has no menu_gift item, and then the gift setup
            // is skipped. The cast throws if the action view is not a GiftSwitchView.
            val menuItem = menu.findItem(R.id.menu_gift)
            menuItem?.let {
                val giftSwitchView = it.actionView as GiftSwitchView
                GiftHelper.attachGiftSwitchView(this@LibCameraAlbumActivity, giftSwitchView)
                giftSwitchView.bindLifecycle(this@LibCameraAlbumActivity.lifecycle)
                // The gift item's visibility comes from PromotionFlags, whatever the menu XML
                // declares.
                it.isVisible = PromotionFlags.isGiftVisible()
            }
        }

        selectTopView = findViewById<SelectTopView>(R.id.select_top_bar).apply {
            setup()
            setSelectCallback(selectCallback)
        }
    }

    /**
     * Only the search item is handled. It adds a SearchFragment, built from the same extras, into
     * search_container. Any other item returns false so that default menu handling continues.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_search -> {
                addFragment(
                    SearchFragment.FACTORY.newInstance(intent?.extras),
                    R.id.search_container,
                    SearchFragment::class.java.name
                )
                return true
            }
        }
        return false
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        //从 detail 界面返回的共享元素 transition
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The class loader has to be set before reading the parcelable, so that MediaItem can
            // be unmarshalled from the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val item = data.getParcelableExtra<MediaItem>("key-result-shared")
            val fromFragment = data.getStringExtra("args-from-fragment")
            // The event is posted only when an item came back. fromFragment may be null.
            item?.let {
                EventBus.getDefault().post(ActivityReenterEvent(it, fromFragment))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onBackPressed() {
        // When fragments are on the back stack, back always takes the default path. Otherwise, in select
        // mode, back only resets the selection instead of leaving.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (selectMode) {
                // selectMode stays true here. Only a later SelectModeEvent clears it.
                albumFragment.postResetSelection()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * The navigation icon goes through onBackPressed, so in select mode it resets the selection
     * instead of closing.
     */
    private fun onNavigationClick(view: View?) {
        onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectSizeEvent) {
        // Counts that arrive outside select mode are dropped, so a SelectSizeEvent received before
        // SelectModeEvent updates nothing.
        if (selectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setAllSelected(event.isSelectAll)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeEvent) {
        selectMode = event.isSelectMode
        // The select bar uses GONE, but the toolbar uses INVISIBLE, so the toolbar keeps its
        // layout space while hidden.
        selectTopView.visibility = if (event.isSelectMode) View.VISIBLE else View.GONE
        toolbar.visibility = if (event.isSelectMode) View.INVISIBLE else View.VISIBLE

    }

    /**
     * Names LibMediaDetailActivity as the detail screen class that this activity reports.
     */
    override fun getDetailActivityClass(): Class<LibMediaDetailActivity> {
        return LibMediaDetailActivity::class.java
    }
}
