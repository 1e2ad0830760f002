/*
 * Builds ACTION_SEND intents that share an image or video file through a chooser, optionally
 * limited to one target app's package. shareImage and shareVideo fix the MIME type and call
 * shareFile, which chooses the URI form by SDK level. For videos on API 24 and up, queryVideoUri
 * first looks for an existing media store entry and then falls back to the FileProvider; images
 * use the FileProvider directly. getShareComponent maps a ShareTarget to the package used for the
 * restriction.
 */
package com.fenvaro.camera.adorn.utils

import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import java.io.File

object ShareHelper {
    private fun queryVideoUri(context: Context, file: File): Uri? {
        val path = file.absolutePath
        var tempUri: Uri? = null
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media._ID),
            MediaStore.Video.Media.DATA + "=?", arrayOf(path), null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                val baseUri = Uri.parse("content://media/external/video/media")
                tempUri = Uri.withAppendedPath(baseUri, "" + id)
            }
            cursor.close()
        }
        if (tempUri == null) {
            tempUri = FileProvider.getUriForFile(
                context, getAppPackageName(context) + ".fileProvider", file
            )
        }
        // A new media store row is inserted only if the FileProvider step still left tempUri null.
        if (tempUri == null) {
            val values = ContentValues()
            values.put(MediaStore.Video.Media.DATA, path)
            tempUri =
                context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        }
        return tempUri
    }

    /**
     * Returns an empty string when reading packageName throws.
     */
    fun getAppPackageName(context: Context): String {
        try {
            return context.packageName
        } catch (x: Exception) {
            x.printStackTrace()
        }
        return ""
    }

    /**
     * share icon configuration
     */
    enum class ShareTarget(@param:DrawableRes var icon: Int, @param:StringRes var str: Int) {
        /**
         * Every constant carries -1 for both icon and str, so these fields hold no resource ids
         * here.
         */
        messenger(-1, -1), youtube(-1, -1), facebook(-1, -1), instagram(
            -1,
            -1
        ),
        whatsapp(-1, -1), line(-1, -1), email(-1, -1), def(-1, -1);
    }

    /**
     * email, def and a null target all yield null, which leaves the share open to any app.
     */
    fun getShareComponent(app: ShareTarget?): ComponentName? {
        if (app == null) {
            return null
        }
        var component: ComponentName? = null
        when (app) {
            ShareTarget.messenger -> component = ComponentName(
                "com.facebook.orca", "com.facebook.messenger.intents.ShareIntentHandler"
            )

            ShareTarget.youtube -> component = ComponentName(
                "com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity"
            )

            ShareTarget.facebook -> component = ComponentName(
                "com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
            )

            ShareTarget.whatsapp -> component = ComponentName(
                "com.whatsapp", "com.whatsapp.ContactPicker"
            )

            ShareTarget.instagram -> component = ComponentName(
                "com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity"
            )

            ShareTarget.line -> component = ComponentName(
                "jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"
            )

            else -> {
            }
        }
        return component
    }

    /**
     * share files
     */
    fun shareFile(
        context: Context, file: File, shareType: String, app: ShareTarget?, title: String?
    ) {
        // Only the component's package is applied, so the chooser lists that app's matching share
        // activities, not the named class. The read-grant flag is added only on API 24 and up,
        // where content URIs are used.
        val shareIntent = Intent(Intent.ACTION_SEND)
        var fileUri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ("video/*" == shareType) {
                fileUri = queryVideoUri(context, file)
            } else {
                fileUri = FileProvider.getUriForFile(
                    context, getAppPackageName(context) + ".fileProvider", file
                )
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            fileUri = Uri.fromFile(file)
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.setType(shareType)
        val component = getShareComponent(app)
        if (component != null) {
            shareIntent.setPackage(component.getPackageName())
        }
        val intent = Intent.createChooser(shareIntent, title)
        // The check runs on the inner send intent, so nothing starts when no installed app handles
        // that type and package; when something does, the chooser wrapping it is what gets
        // launched.
        if (shareIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent)
        }
    }

    /**
     * share images
     */
    fun shareImage(context: Context, file: File, app: ShareTarget?, title: String?) {
        shareFile(context, file, "image/*", app, title)
    }

    /**
     * share videos
     */
    fun shareVideo(context: Context, file: File, app: ShareTarget?, title: String?) {
        shareFile(context, file, "video/*", app, title)
    }
}
