/*
 * Data goes in a loop: onResume and each MemoryUpdatedEvent call onSummaryUpdated, the subclass
 * loads the albums, and its LiveData hands back the list. The observer then copies that list into
 * albums, trims the selection and refills the grid. The albums and selected lists are shared by
 * the tap listener and the select-all and clear calls. Selection changes leave the page as
 * SelectModeEvent and SelectSizeEvent posts. The page receives events only between onStart and
 * onStop.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import album.AlbumData
import albums.AlbumGridAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.listener.ItemClickListener
import app.util.EventBusHelper
import com.fenvaro.photos.gallery.common.lib.R
import app.settings.HomeSettings
import com.fenvaro.photos.gallery.common.lib.ui.child.ChildAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.PrivacyHintFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.RecycleBinHintFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.pinview.fragment.PinFragment
import event.MemoryUpdatedEvent
import event.SelectModeEvent
import event.SelectSizeEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pincode.PinCallback
import sort.SortManager

/**
 * A page listing albums: the subclass names the layout, the grid's span count, where the albums
 * come from ([getAlbumLiveData]) and how they are asked for ([onSummaryUpdated], called each time
 * the page is shown and whenever the stored media change). A tap on an album calls [onAlbumClick]. While select mode
 * is on, a tap selects albums instead.
 */
abstract class BaseAlbumFragment : Fragment() {

    private var albumAdapter: AlbumGridAdapter? = null
    /**
     * A copy of the last delivered album list, indexed the same way as the adapter, so a tapped
     * position maps straight to its album.
     */
    private val albums = ArrayList<AlbumItem>()
    /**
     * Membership uses AlbumItem equality, for the tap toggle and for the pruning in the observer.
     */
    private val selected = ArrayList<AlbumItem>()
    /**
     * Passed to every onSummaryUpdated call, so a subclass reads the current sort from one shared
     * instance.
     */
    protected val sortManager = SortManager()

    var isSelectMode: Boolean = false
        private set

    val selectedCount: Int
        get() = selected.size

    abstract fun getLayoutResId(): Int

    /** The grid's spans; an album takes a third of them. */
    open fun getSpanCount(): Int = 3

    abstract fun getAlbumLiveData(): LiveData<AlbumData>

    abstract fun onSummaryUpdated(sortManager: SortManager)

    open fun onViewReady(view: View) {}

    open fun onSelectModeChanged(enabled: Boolean) {}

    /**
     * An override that does not call super stops the SelectSizeEvent post.
     */
    open fun onSelectCountChanged() {
        EventBus.getDefault().post(SelectSizeEvent(selected.size, isAllSelected()))
    }

    /**
     * Opens an album's items over the page, in the host's fragment container: the recycle bin
     * (type 6) and the private vault (type 8, behind the PIN) have pages of their own.
     */
    open fun onAlbumClick(album: AlbumItem) {
        // If the fragment is detached or its host is not an AppCompatActivity, the tap does
        // nothing.
        val host = activity as? AppCompatActivity ?: return
        // Works on a copy, so this page's own arguments never gain the album key.
        val args = Bundle(arguments ?: Bundle()).apply { putParcelable("key-album-item", album) }
        val page = when (album.type) {
            6 -> RecycleBinHintFragment.newInstance(args)
            8 -> PrivacyHintFragment.create().apply { arguments = args }
            else -> ChildAlbumFragment.newInstance(args)
        }
        // Every album except the vault opens at once, with no PIN.
        if (album.type != 8) {
            host.addFragment(page, R.id.fragment_container, page::class.qualifiedName)
            return
        }
        // For the vault, the PIN screen goes on top first, and the album page is added only from
        // onPinSuccess.
        val pinFragment = PinFragment.newInstance(true)
        pinFragment.setCallback(object : PinCallback {
            override fun onPinCreated(pin: String) {
                // A PIN entered for the first time is stored as the private password in
                // HomeSettings.
                HomeSettings.getInstance(host).setPrivatePassword(pin)
            }

            override fun onPinSuccess() {
                // The latest back-stack entry is popped before the vault page is added over the
                // container.
                host.supportFragmentManager.popBackStack()
                host.addFragment(page, R.id.fragment_container, page::class.qualifiedName)
            }
        })
        host.addFragment(pinFragment, R.id.fragment_container, PinFragment::class.simpleName)
    }

    private val itemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A position past the current list, for example a tap during a refresh, is ignored.
            val album = albums.getOrNull(position) ?: return
            if (isSelectMode) {
                // Toggles the album: if it is already selected, remove returns true and it leaves
                // the selection; if not, it is added.
                if (!selected.remove(album)) selected.add(album)
                onSelectCountChanged()
            } else {
                onAlbumClick(album)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AlbumGridAdapter(layoutInflater, itemClickListener)
        albumAdapter = adapter
        view.findViewById<RecyclerView>(R.id.album_recycler_view).apply {
            val spans = getSpanCount()
            layoutManager = GridLayoutManager(context, spans).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Each album spans a third of the grid, with a minimum of one. With 3 spans
                    // that is 1 each and three per row; with 6 spans, 2 each and still three per
                    // row; with 2 spans, 2/3 is 0, raised to 1, so two per row.
                    override fun getSpanSize(position: Int): Int = (spans / 3).coerceAtLeast(1)
                }
            }
            this.adapter = adapter
        }
        onViewReady(view)
        getAlbumLiveData().observe(viewLifecycleOwner) { data ->
            albums.clear()
            albums.addAll(data.albumList)
            // Drops selected albums that are gone from the new list, so selectedCount and
            // isAllSelected match what is shown; no SelectSizeEvent is posted here.
            selected.retainAll(albums.toSet())
            adapter.setItems(data.albumList)
        }
    }

    override fun onResume() {
        super.onResume()
        // Asks for fresh albums every time the page comes back, because memory events are not
        // received while it is stopped.
        onSummaryUpdated(sortManager)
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
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        onSummaryUpdated(sortManager)
    }

    fun setSelectMode(enabled: Boolean) {
        // Setting the same mode again posts nothing.
        if (isSelectMode == enabled) return
        isSelectMode = enabled
        onSelectModeChanged(enabled)
        EventBus.getDefault().post(SelectModeEvent(enabled))
    }

    /**
     * An empty page never counts as all selected, even though 0 equals 0.
     */
    fun isAllSelected(): Boolean = albums.isNotEmpty() && selected.size == albums.size

    fun selectAllItems() {
        // SelectModeEvent is posted before the count, so listeners see select mode before the new
        // size.
        if (!isSelectMode) setSelectMode(true)
        selected.clear()
        selected.addAll(albums)
        onSelectCountChanged()
    }

    /** Ends select mode, dropping the selection. */
    fun postResetSelection() {
        // Unlike clearSelection, this posts no SelectSizeEvent, only the mode change.
        selected.clear()
        setSelectMode(false)
    }

    fun clearSelection() {
        selected.clear()
        // The zero count goes out while select mode is still on, then the mode ends.
        onSelectCountChanged()
        setSelectMode(false)
    }
}
