/*
 * Gives the activity's ViewModelStore, reading it from the activity each time it is invoked.
 */
package com.fenvaro.camera.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewStoreProducer2(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
