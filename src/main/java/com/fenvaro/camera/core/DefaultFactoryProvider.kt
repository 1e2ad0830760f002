/*
 * Wraps an activity so its default ViewModel factory can be passed wherever a no-argument function
 * returning a factory is expected.
 */
package com.fenvaro.camera.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the activity's default view model factory.
 */
class DefaultFactoryProvider(private val activity: ComponentActivity) :
        () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
