/*
 * Adapts a Boolean result callback by passing each value on to the fragment's onResultReceived.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

/**
 * @ClassName BaseGalleryFragmentBoolCallback
 */
internal class BaseGalleryFragmentBoolCallback internal constructor(private val fragment: BaseGalleryFragment) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        fragment.onResultReceived(p1)
    }
}
