/*
 * Closed set of actions the camera UI passes to ViewEventHandler.handle: payload-free actions are
 * singleton objects, and actions carrying a flash choice, tap offset, Uri, filter, adorn or
 * callback are data classes.
 */
package com.fenvaro.camera.ui.viewevent

import android.net.Uri
import androidx.compose.ui.geometry.Offset
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.ui.FlashState
import com.fenvaro.photos.selrolia.LutFilter

sealed class ViewEvent() {

    object OpenCamera : ViewEvent()
    object OpenSettings : ViewEvent()
    object OpenGift : ViewEvent()
    object OpenPuzzle : ViewEvent()
    object OpenAlbum : ViewEvent()
    object PickPhoto : ViewEvent()
    object PickVideo : ViewEvent()
    object Dismiss : ViewEvent()
    object StartRecording : ViewEvent()
    object Retry : ViewEvent()

    data class OnSelectFlashTypeClicked(val selectFlashType: FlashState) : ViewEvent()
    data class OnTouchFocusSingleTap(val offset: Offset) : ViewEvent()
    data class OnStartGallery(val url: Uri?) : ViewEvent()
    /**
     * ViewEventHandler calls successListener from the editor permission callback; the default does
     * nothing.
     */
    data class OnEditorClicked(val successListener: () -> Unit = {}) : ViewEvent()
    data class OnSelectedFilter(val filter: LutFilter?) : ViewEvent()
    data class OnSelectedAdorn(val adorn: Adorn?) : ViewEvent()
}
