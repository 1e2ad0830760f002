/*
 * Lets an activity's ViewModel store be supplied by a no-argument function that reads it on each
 * call.
 */
package com.fenvaro.camera.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Supplies the activity's view model store.
 */
class ViewModelStoreProvider(private val activity: ComponentActivity) :
        () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
