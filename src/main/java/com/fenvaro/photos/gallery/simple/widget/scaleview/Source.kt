package com.fenvaro.photos.gallery.simple.widget.scaleview

import android.net.Uri

/** Where [SubsamplingScaleImageView] reads its picture from. */
class Source private constructor(val uri: Uri) {
    companion object {
        fun uri(uri: Uri): Source = Source(uri)
    }
}
