package com.fenvaro.photos.gallery.simple.ext

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem

/** Runs [block] in one transaction and commits it, allowing state loss when asked. */
inline fun FragmentManager.commitTransaction(
    allowStateLoss: Boolean = false,
    block: FragmentTransaction.() -> Unit
) {
    val transaction = beginTransaction()
    transaction.block()
    if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
}

/** Adds fragments in one committed transaction. */
inline fun FragmentManager.addFragment(block: FragmentTransaction.() -> Unit) {
    commitTransaction(false, block)
}

/** Calls [action] for each fragment this manager holds. */
inline fun FragmentManager.forEachFragment(action: (Fragment) -> Unit) {
    fragments.forEach(action)
}

/** Turns the change (cross-fade) animation of the list's item animator on or off. */
fun RecyclerView.setChangeAnimationsEnabled(enabled: Boolean) {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = enabled
}

/** A screen of at least the large size class (tablets). */
fun Context.isLargeScreen(): Boolean =
    (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
        Configuration.SCREENLAYOUT_SIZE_LARGE

/** Back from another screen: thumbnail loading paused for it goes on again. */
fun Fragment.refreshAfterResult(refresh: Boolean) {
    if (refresh && isAdded) {
        Glide.with(this).resumeRequestsRecursive()
    }
}

/** The tag a media cell and its shared element carry. */
val MediaItem.itemTag: String
    get() = "media-$id"
