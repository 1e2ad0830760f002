package com.fenvaro.lib.cameracompat

/**
 * The focus feedback a camera drives while it focuses.
 */
object FocusOverlay {

    interface Indicator {
        /** A focus run starts at (x, y) in preview coordinates. */
        fun showStart(x: Float, y: Float)

        fun showSuccess()

        fun showFail()

        fun clear()
    }
}
