/*
 * Gives the activity's default ViewModelProvider.Factory, reading the property from the activity
 * at each invoke rather than caching it.
 */
package com.fenvaro.camera.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer3(
    private val activity: ComponentActivity,
) : Function0<ViewModelProvider.Factory?> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
