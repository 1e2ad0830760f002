package com.fenvaro.camera.core

import com.fenvaro.camera.facear.FaceAr

/**
 * Opens the shared FaceAr instance on every call.
 */
internal class FaceArToggleLambda : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // The flag is ignored; FaceAr is opened either way.
        FaceAr.getInstance().open()
    }
}
