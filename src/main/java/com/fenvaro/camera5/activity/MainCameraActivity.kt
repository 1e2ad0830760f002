/*
 * Camera screen that turns camera callbacks into gallery picks and editor launches. An
 * interstitial ad may come first. onStart registers this activity as the camera callbacks.
 * onPreviewReady opens a gallery pick with request code 114. Capture, recording stop, face
 * detection and flash change call CameraUtils.UtilTools.launchGallery with tab values 117, 115,
 * 119 and 116. onActivityResult maps the request codes 114, 115, 116, 117 and 119 to the editor
 * modes single, collage, free, poster and splicing.
 */
package com.fenvaro.camera5.activity

import ads.AdCallback
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import callback.StickerGroupListener
import com.fenvaro.camera.core.CameraActivity
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity
import com.fenvaro.photos.gallery.simple.GalleryLauncher
import com.fenvaro.promotion.ads.helper.AdsHelper
import poster.StickerGroup

class MainCameraActivity : CameraActivity(), CameraCallbacks, StickerGroupListener {

    private var listener: CameraCallbacks? = null

    /**
     * If showInterstitialAd returns false, the pick opens at once. If it returns true, the pick
     * waits for onComplete. A cancelled ad opens nothing, because onCancel is empty.
     */
    private fun showAdThenGallery(activity: Activity, type: Int, bundle: Bundle) {
        if (!AdsHelper.getInstance(application)
                .showInterstitialAd(this, "", object : AdCallback {
                    override fun onComplete() {
                        bundle.let {
                            // Request code 114 makes the result reach the "single" branch of
                            // onActivityResult.
                            GalleryLauncher.SelectLauncher.launchSelect(
                                activity,
                                114,
                                type, 1, 1, false, fromCamera = true
                            )
                        }
                    }

                    override fun onCancel() {
                    }

                })
        ) {
            bundle.let {
                GalleryLauncher.SelectLauncher.launchSelect(
                    activity,
                    114,
                    type, 1, 1, false, fromCamera = true
                )
            }
        }
    }

    private fun showAdThenEditor(
        activity: Activity,
        requestType: Int,
        type: Int,
        pick: Int,
        TAB_INDEX: Int,
        directEditor: Boolean
    ) {
        // Same gating as showAdThenGallery: launch now when no ad is shown, launch after
        // onComplete when one is, and launch nothing on cancel.
        if (!AdsHelper.getInstance(application)
                .showInterstitialAd(this, "", object : AdCallback {
                    override fun onComplete() {
                        CameraUtils.UtilTools.launchGallery(
                            activity, requestType,
                            type, pick, TAB_INDEX, directEditor
                        )
                    }

                    override fun onCancel() {
                    }

                })
        ) {
            CameraUtils.UtilTools.launchGallery(
                activity, requestType,
                type, pick, TAB_INDEX, directEditor
            )
        }
    }

    /**
     * 贴纸组回调
     *
     * @param stickerGroup StickerGroup
     */
    override fun onStickerGroupSelected(stickerGroup: StickerGroup) {
        // The group is handed over by name only, under "key-group-name".
        startActivity(Intent(this, StickerShowActivity::class.java).apply {
            putExtra("key-group-name", stickerGroup.name)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each branch below acts only when data is present and holds at least one URI. Any other
        // request code, such as 118, is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            114 -> if (data != null) {
                val uriLst = GalleryLauncher.getSelectedUris(data)
                if (uriLst != null && uriLst.size > 0) {
                    // 单图编辑
                    CameraUtils.UtilTools.launchEditor(
                        this, uriLst,
                        "single", "white",
                        121, true
                    )
                }
            }
            115 -> if (data != null) {
                val uriLst = GalleryLauncher.getSelectedUris(data)
                if (uriLst != null && uriLst.size > 0) {
                    // 拼图编辑
                    CameraUtils.UtilTools.launchEditor(
                        this, uriLst,
                        "collage", "white",
                        121, true
                    )
                }
            }
            116 -> if (data != null) {
                val uriLst = GalleryLauncher.getSelectedUris(data)
                if (uriLst != null && uriLst.size > 0) {
                    // 拼图编辑
                    CameraUtils.UtilTools.launchEditor(
                        this, uriLst,
                        "free", "white",
                        121, true
                    )
                }
            }
            117 -> if (data != null) {
                val uriLst = GalleryLauncher.getSelectedUris(data)
                if (uriLst != null && uriLst.size > 0) {
                    CameraUtils.UtilTools.launchEditor(
                        this, uriLst,
                        "poster", "white",
                        121, true
                    )
                }
            }
            119 -> if (data != null) {
                val uriLst = GalleryLauncher.getSelectedUris(data)
                if (uriLst != null && uriLst.size > 0) {
                    CameraUtils.UtilTools.launchEditor(
                        this, uriLst,
                        "splicing", "white",
                        121, true
                    )
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        setPreviewEnabled(true)
        // Registering again on every start keeps this activity receiving the camera callbacks
        // below after a restart.
        listener = this
        setCameraCallbacks(this)
    }

    override fun onPreviewReady() {
        // Example: preview ready leads to an optional ad, then a pick with request 114, then the
        // "single" editor on return.
        val bundle = Bundle()
        bundle.putInt("ARG_REQUEST_CODE", 114)
        showAdThenGallery(this, 1, bundle)
    }

    override fun onCaptureDone() {
        // Request type 9, type 1, pick 1, tab 117. The other three callbacks use type 2 with a
        // different tab value.
        showAdThenEditor(
            this,
            9,
            1,
            1,
            117,
            true
        )
    }

    override fun onRecordingStopped() {
        showAdThenEditor(
            this,
            9,
            2,
            1,
            115,
            true
        )
    }

    override fun onFaceDetected() {
        showAdThenEditor(
            this,
            9,
            2,
            1,
            119,
            true
        )
    }

    override fun onFlashChanged() {
        showAdThenEditor(
            this,
            9,
            2,
            1,
            116,
            true
        )
    }

}
