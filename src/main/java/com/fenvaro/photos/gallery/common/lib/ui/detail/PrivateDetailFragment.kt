/*
 * Runs the detail pager in the private layout and adds a PIN-gated move of the current item into
 * private storage. onExtraAction moves the item at once when a private password is stored;
 * otherwise it shows privateContainer with a PinFragment wired to pinCallback. Once the PIN is
 * created or accepted, the move goes through viewModel.move2Private. onItemsChanged then either
 * confirms the move directly or first asks for system consent, with onActivityResult confirming on
 * request code 5. fragmentCallbacks and pinCallback both end in registerFragmentCallbacks, so the
 * window flags are restored whichever way the PIN screen closes.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenvaro.photos.gallery.data.ViewMode
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.requestRenameMedia
import com.fenvaro.photos.gallery.simple.ext.setupImmersiveWindow
import com.fenvaro.pinview.fragment.PinFragment
import pincode.PinCallback
import app.settings.HomeSettings
import res.GalleryIds
import res.GalleryLayouts
import res.GalleryPageTypes
import app.gallery.util.StoragePaths

class PrivateDetailFragment : BaseGalleryDetailFragment() {

    /**
     * Assigned in setupViews, so onExtraAction and pinCallback must not run before the view is set
     * up.
     */
    private lateinit var privateContainer: FrameLayout
    /**
     * Registered only by onExtraAction on a GalleryDetailActivity; when a PinFragment is destroyed
     * while still registered, it restores the window and unregisters itself.
     */
    private val fragmentCallbacks: FragmentManager.FragmentLifecycleCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                super.onFragmentDestroyed(fm, f)
                if (f is PinFragment) {
                    registerFragmentCallbacks()
                }
            }
        }

    override fun setupViews(view: View) {
        super.setupViews(view)
        privateContainer = view.findViewById(GalleryIds.detailPrivateContainer)
        // A PinFragment still held by the activity's fragment manager is shown again and given
        // this instance's pinCallback, so its result reaches the fragment that now owns the view.
        activity?.supportFragmentManager?.forEachFragment {
            if (it is PinFragment) {
                privateContainer.setVisibility(View.VISIBLE)
                it.setCallback(pinCallback)
            }
        }
    }


    /**
     * The alternate check comes first, so an alternate VideoItem gets alternatePage, not
     * videoPage.
     */
    override fun getPageType(mediaItem: MediaItem): Int {
        if (mediaItem.isAlternate()) {
            return GalleryPageTypes.alternatePage
        } else if (mediaItem is VideoItem) {
            return GalleryPageTypes.videoPage
        }
        return GalleryPageTypes.defaultPage
    }

    override fun onExtraAction(mediaItem: MediaItem) {
        activity?.let { activity ->
            HomeSettings.getInstance(activity.applicationContext).getPrivatePassword()?.let {
                getCurrentItem2()?.let {
                    viewModel.move2Private(listOf(it), pickerCallback)
                }
                return
            }
            privateContainer.setVisibility(View.VISIBLE)
            val pinFragment =
                PinFragment.newInstance(true)
            pinFragment.setCallback(pinCallback)
            // The container is made visible even when the host is not an AppCompatActivity, in
            // which case no PinFragment is added to it.
            if (activity is AppCompatActivity) {
                activity.addFragment(
                    pinFragment,
                    GalleryIds.detailPrivateContainer,
                    PinFragment::class.simpleName
                )
            }
            if (activity is GalleryDetailActivity) {
                activity.setupImmersiveWindow(
                    activity.isFullScreen()
                )
                // Non-recursive registration is enough because the PinFragment is added directly
                // to the activity's own fragment manager.
                activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                    fragmentCallbacks,
                    false
                )
            }
        }
    }

    override fun onItemsChanged(items: List<MediaItem>) {
        if (StoragePaths.isAndroid11OrLater) {
            // Kept in mediaItems so that onActivityResult can confirm the same list after the
            // consent screen returns.
            mediaItems.clear()
            mediaItems.addAll(items)
            // The system's write consent for the items, answered with request 5.
            requestRenameMedia(
                mediaItems, 5
            )
        } else {
            viewModel.confirmMoveMediaToPrivate(items.toMutableList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled consent, leaves the items unmoved.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            viewModel.confirmMoveMediaToPrivate(mediaItems)
        }
    }

    override fun getLayoutId2(): Int {
        return GalleryLayouts.privateDetail
    }

    private val pinCallback: PinCallback = object : PinCallback {
        override fun onPinCreated(pin: String) {
            // Storing the pin makes the next onExtraAction take the direct-move path.
            context?.let { HomeSettings.getInstance(it).setPrivatePassword(pin) }
        }

        override fun onPinSuccess() {
            super.onPinSuccess()
            // Restoring the window and unregistering here keeps fragmentCallbacks from repeating
            // this when the PinFragment is later destroyed.
            registerFragmentCallbacks()
            privateContainer.setVisibility(View.GONE)

            getCurrentItem2()?.let {
                viewModel.move2Private(listOf(it), pickerCallback)
            }
        }

    }

    // Restores the window flags and stops listening to fragment lifecycle events.
    private fun registerFragmentCallbacks() {
        activity?.let { activity ->
            if (activity is GalleryDetailActivity) {
                val mode = if (ViewMode.getMode() == 5 || ViewMode.getMode() == 4) {
                    0
                } else {
                    Int.MAX_VALUE
                }
                (activity as AppCompatActivity).setupImmersiveWindow(
                    activity.isFullScreen(),
                    mode
                )
            }
            activity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(
                fragmentCallbacks
            )
        }
    }

    companion object {
        fun newInstance(bundle: Bundle?): PrivateDetailFragment {
            val fragment = PrivateDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
