/*
 * Sends view clicks to actions by view id. Each callback id wraps the matching CameraCallbacks
 * method in an OnEditorClicked event, so the event handler decides when it runs. The gift switch
 * either passes the click on or sends OpenGift.
 */
package com.fenvaro.camera.ui

import android.view.View
import com.fenvaro.camera.core.AppId
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.ui.viewevent.ViewEventHandler

/**
 * Either dependency may be null; a null handler drops the event, and a null callback makes the
 * wrapped action do nothing.
 */
internal class GiftSwitchClickListener(
    private val eventHandler: ViewEventHandler?,
    private val callback: CameraCallbacks?,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null view, or an id with no branch, does nothing.
        when (v?.id) {
            AppId.appBarExpand -> viewDataBinding.appBarLayout.setExpanded(true, true)
            AppId.previewReady -> eventHandler?.handle(ViewEvent.OnEditorClicked {
                callback?.onPreviewReady()
            })
            AppId.recordingStopped -> eventHandler?.handle(ViewEvent.OnEditorClicked {
                callback?.onRecordingStopped()
            })
            AppId.captureDone -> eventHandler?.handle(ViewEvent.OnEditorClicked {
                callback?.onCaptureDone()
            })
            AppId.flashChanged -> eventHandler?.handle(ViewEvent.OnEditorClicked {
                callback?.onFlashChanged()
            })
            AppId.faceDetected -> eventHandler?.handle(ViewEvent.OnEditorClicked {
                callback?.onFaceDetected()
            })
            // When pinTopSwitchView is shown, the click is redirected to that view and OpenGift
            // is not sent.
            AppId.giftSwitch -> {
                if (pinTopSwitchView.isShown) {
                    pinTopSwitchView.performClick()
                } else {
                    eventHandler?.handle(ViewEvent.OpenGift)
                }
            }
        }
    }
}
