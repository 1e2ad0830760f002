/*
 * Provides CreationExtras by asking the optional producer first and using the activity's default
 * extras only when that gives nothing.
 */
package com.fenvaro.camera.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityViewCreationExtrasProducer3(
    private val extrasProducer: Function0<CreationExtras?>?,
    private val activity: ComponentActivity,
) : Function0<CreationExtras?> {
    override fun invoke(): CreationExtras {
        val extras = extrasProducer?.invoke()
        // A null producer or a null result means the default extras are returned.
        if (extras != null) {
            return extras
        }
        return activity.defaultViewModelCreationExtras
    }
}
