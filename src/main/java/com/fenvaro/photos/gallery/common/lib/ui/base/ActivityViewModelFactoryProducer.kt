/*
 * Lazily yields the host activity's default view model factory; calling it needs an attached
 * fragment.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * @ClassName ActivityViewModelFactoryProducer
 */
class ActivityViewModelFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
