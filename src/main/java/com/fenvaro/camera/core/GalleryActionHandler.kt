/*
 * Routes gallery events to the app's editor and media helpers without keeping any state between
 * calls. The ad check asks UiUtils whether AdActivity is the top activity. Edits, picked images
 * and collages open the editor in the "white" style, and a null activity makes onMediaAction,
 * onEdit and onCollage do nothing.
 */
package com.fenvaro.camera.core

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.fenvaro.camera.adorn.utils.CameraUtils
import com.fenvaro.lib.photos.editor.EditorConfig
import com.google.android.gms.ads.AdActivity
import gallery.GalleryCallback
import media.MediaActionHelper
import app.util.UiUtils

class GalleryActionHandler : GalleryCallback {

    override fun isAdShowing(context: Context): Boolean {
        return UiUtils.isActivityTop(AdActivity::class.java, context)
    }

    override fun onMediaAction(activity: Activity?, uri: Uri?, path: String?, type: String?, position: Int) {
        activity?.let {
            MediaActionHelper.perform(it, path, "facamera")
        }
    }

    /**
     * Wraps a non-null uri in a one-element list. Editing uses request code 101 with the final
     * flag false, while picked images use 121 and true.
     */
    override fun onEdit(activity: Activity?, uri: Uri?, type: String?, position: Int) {
        activity?.let {
            // A null uri opens nothing.
            CameraUtils.UtilTools.launchEditor(it, uri?.let { u -> listOf(u) }, "single", "white", 101, false)
        }
    }

    override fun onMediaPicked(
        activity: Activity?,
        imgList: ArrayList<Uri>?,
        videoList: ArrayList<String>?,
        imgTitleList: ArrayList<String?>?,
        pageInfo: Bundle?
    ) {
        // A null pageInfo, or one without the key, gives 0 because Bundle.getInt defaults to 0.
        // Example: code 114 and code 0 both reach launchEditor with 121 and true, and a null
        // imgList launches nothing.
        val requestCode = pageInfo?.getInt("ARG_REQUEST_CODE") ?: 0
        if (requestCode == 114) {
            imgList?.let {
                CameraUtils.UtilTools.launchEditor(activity, it, "single", "white", 121, true)
            }
        } else {
            imgList?.let {
                CameraUtils.UtilTools.launchEditor(activity, it, "single", "white", 121, true)
            }
        }
    }

    override fun onCollage(activity: Activity?, imgList: ArrayList<Uri>?) {
        activity?.let {
            EditorConfig.EditorBuilder(it).apply {
                setImageUris(imgList)
                setEditorStyle("white")
                setEditorType("collage")
                setContainEraser(true)
            }.build().start()
        }
    }
}
