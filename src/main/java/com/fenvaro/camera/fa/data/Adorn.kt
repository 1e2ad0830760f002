/*
 * Describes a downloadable decoration item that is decoded from JSON and saved through the adorn
 * DAO, and builds its remote addresses and on-device paths from dirName. dirName is not a
 * constructor parameter, so callers must set it before asking for URLs or paths; the download
 * worker sets it from the group name. Each path method uses the same storage root: the external
 * Downloads files folder, else the external cache, else the internal cache, then appends
 * adorns/<dirName>.
 */
package com.fenvaro.camera.fa.data

import android.content.Context
import android.os.Environment
import java.io.File
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Adorn(
    val id: Long = 0,
    val groupId: Long,
    val title: String? = null,
    val icon: String? = null,
    val content: String? = null,
    val texture2d: String? = null,
    val texture3d: String? = null,
    val mesh3d: String? = null,
    val priority: Int = -1,
    val isHot: Boolean = false,
    val isRecommend: Boolean = false,
    val isForCharge: Boolean = false,
    val dateCreated: Long = -1,
    var dateModified: Long = -1,
    var isRemoveLater: Boolean = false,
    var isDownloaded: Boolean = false,
    var requestUUID: String? = null,
) {
    /**
     * Stays null until a caller sets it, and both URL getters return null while it is null.
     */
    var dirName: String? = null

    fun getContentUrl(): String? {
        return if (dirName != null)
            "https://cdn.example/facamera/adorns/${dirName}/${content}"
        else null
    }

    fun getIconUrl(): String? {
        return if (dirName != null)
            "https://cdn.example/facamera/adorns/${dirName}/icons/${icon}"
        else null
    }

    /**
     * Returns an empty string when fileName is null; otherwise, for dirName "hats" and fileName
     * "a.png", it gives <root>/adorns/hats/a.png.
     */
    fun getFilesDir(context: Context, fileName: String?): String {
        return if (fileName != null) {
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null)
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path + "/adorns/${dirName}/${fileName}"
            else if (context.externalCacheDir != null)
                context.externalCacheDir!!.path + "/adorns/${dirName}/${fileName}"
            else context.cacheDir.path + "/adorns/${dirName}/${fileName}"
        } else ""
    }

    fun getFolderPath(context: Context): String {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null)
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path + "/adorns/${dirName}"
        else if (context.externalCacheDir != null)
            context.externalCacheDir!!.path + "/adorns/${dirName}"
        else context.cacheDir.path + "/adorns/${dirName}"
    }

    /**
     * The downloaded content archive is kept here, inside the folder from getFolderPath, so clear
     * removes it together with the extracted files.
     */
    fun getContentFilePath(context: Context): String {
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null)
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.path + "/adorns/${dirName}/${content}"
        else if (context.externalCacheDir != null)
            context.externalCacheDir!!.path + "/adorns/${dirName}/${content}"
        else context.cacheDir.path + "/adorns/${dirName}/${content}"
    }

    // Does nothing.
    fun prepare() {}

    /**
     * Deletes the extracted files of this adorn and marks it not downloaded.
     */
    fun clear(context: Context) {
        File(getFolderPath(context)).deleteRecursively()
        // Only this object changes here, so the caller must save it for the database to reflect
        // the reset.
        isDownloaded = false
        requestUUID = null
    }

    /**
     * For id 7 this gives "ADORN7".
     */
    val cacheKey: String
        get() = "ADORN$id"

}
