/*
 * Lazily yields the host activity's view model store, so view models obtained through it are
 * shared at activity scope.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * @ClassName ActivityViewModelStoreProducer
 */
class ActivityViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
