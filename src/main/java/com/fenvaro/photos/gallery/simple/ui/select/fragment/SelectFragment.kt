package com.fenvaro.photos.gallery.simple.ui.select.fragment

/** State the picker screens share for the whole process. */
object SelectFragment {
    /** The album toggle's hint animation shows until the user first opens the album card. */
    var showLottieAnimation = true
}
