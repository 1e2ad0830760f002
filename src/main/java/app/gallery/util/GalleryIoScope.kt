package app.gallery.util

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.b1
import kotlinx.coroutines.p2_2

class GalleryIoScope : CoroutineScope {
    /**
     * A getter, so every access builds a new context from these three elements.
     */
    override val coroutineContext: CoroutineContext
        get() = p2_2.b(null, 1, null) + b1.b() + CoroutineName("gallery-IO-thread")
}
