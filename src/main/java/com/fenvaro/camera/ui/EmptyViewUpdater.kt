/*
 * A no-op update callback for AndroidView: hosted views get no changes after creation.
 */
package com.fenvaro.camera.ui

import android.view.View

class EmptyViewUpdater : Function1<View, Unit> {
    override fun invoke(view: View) {}
}
