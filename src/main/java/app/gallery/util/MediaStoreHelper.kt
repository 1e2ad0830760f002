/*
 * Copies files into the shared MediaStore collections and works out their public relative folder.
 * Each insert method strips the source row identity from the caller's ContentValues, sets
 * RELATIVE_PATH, inserts a row, streams the file into it through copyStreamToUri and deletes the
 * row again if the copy fails. getPublicDirectoryName and isInPublicDirectory walk a path upward
 * against the folders resolved by StoragePaths.
 */
package app.gallery.util

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

object MediaStoreHelper {

    @TargetApi(Build.VERSION_CODES.R)
    fun insertImageToMediaStore(
        contentResolver: ContentResolver,
        sourcePath: String,
        dstPath: String,
        contentValues: ContentValues
    ): Uri? {
        // The caller's ContentValues is changed in place; without removing _ID and BUCKET_ID the
        // new row would carry the source row's values.
        contentValues.apply {
            remove(Images.Media._ID)
            remove(Images.Media.BUCKET_ID)
            put(Images.Media.RELATIVE_PATH, dstPath)
        }
        val srcFile: File = File(sourcePath)
        // Checked before insert so a missing file leaves no row behind.
        if (!srcFile.exists()) {
            return null
        }
        val result: Uri? = contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        try {
            if (this.copyStreamToUri(contentResolver, result, FileInputStream(srcFile))) {
                return result
            }
        } catch (e: FileNotFoundException) {
            LogUtils.logInfo("insertImage2MediaStore", "FileNotFoundException  " + e.message)
        }
        // Reached on any copy failure; deleting keeps an empty row from staying in the collection.
        result?.let { contentResolver.delete(it, null, null) }
        return null
    }

    @TargetApi(Build.VERSION_CODES.R)
    fun insertVideoToMediaStore(
        contentResolver: ContentResolver,
        sourcePath: String,
        dstPath: String,
        contentValues: ContentValues
    ): Uri? {
        contentValues.apply {
            remove(Video.Media._ID)
            remove(Video.Media.BUCKET_ID)
            put(Video.Media.RELATIVE_PATH, dstPath)
        }
        val srcFile: File = File(sourcePath)
        if (!srcFile.exists()) {
            return null
        }
        val result: Uri? = contentResolver.insert(
            Video.Media.EXTERNAL_CONTENT_URI, contentValues
        )
        try {
            if (this.copyStreamToUri(contentResolver, result, FileInputStream(srcFile))) {
                return result
            }
        } catch (e: FileNotFoundException) {
            LogUtils.logInfo("insertVideo2MediaStore", "FileNotFoundException  " + e.message)
        }
        result?.let { contentResolver.delete(it, null, null) }
        return null
    }

    fun getPublicDirectoryName(
        file: File,
        subDir: String = "",
        preferDcimOverPictures: Boolean = false
    ): String? {
        val parent = file.parent
        // Only exact matches on the parent count. Example: with cameraDir ending in DCIM/Camera, a
        // file in DCIM/Camera/Trip misses every branch, recurses with suffix /Trip and returns
        // DCIM/Camera/Trip.
        return when (parent) {
            StoragePaths.dcimDir -> Environment.DIRECTORY_DCIM + subDir

            StoragePaths.cameraDir -> Environment.DIRECTORY_DCIM + "/Camera" + subDir

            StoragePaths.screenshotsDir -> Environment.DIRECTORY_DCIM + "/Screenshots" + subDir

            StoragePaths.picturesDir -> Environment.DIRECTORY_PICTURES + subDir

            StoragePaths.moviesDir -> {
                // When preferDcimOverPictures is true, files from moviesDir get a Pictures path
                // instead of Movies.
                if (preferDcimOverPictures) {
                    Environment.DIRECTORY_PICTURES + subDir
                } else {
                    Environment.DIRECTORY_MOVIES + subDir
                }
            }

            else -> {
                parent?.let {
                    // The suffix starts with the separator and is prepended to subDir, so nested
                    // folder names keep their order as the walk climbs.
                    val suffix = it.substring(parent.lastIndexOf(File.separator)) + subDir
                    getPublicDirectoryName(File(parent), suffix, preferDcimOverPictures)
                }
            }
        }
    }

    fun isInPublicDirectory(
        file: File,
        allowMovies: Boolean,
        subDir: String = ""
    ): Boolean {
        val path = file.path
        // The path itself is compared before walking up through its parents, so the folder itself
        // counts, not only files inside it.
        if (
            path == StoragePaths.dcimDir ||
            path == StoragePaths.cameraDir ||
            path == StoragePaths.screenshotsDir ||
            path == StoragePaths.picturesDir
        ) {
            return true
        }
        // moviesDir stops the walk and answers allowMovies.
        if (path == StoragePaths.moviesDir) {
            return allowMovies
        }
        file.parent?.let { parent ->
            return isInPublicDirectory(File(parent), allowMovies, subDir)
        }
        return false
    }

    fun copyStreamToUri(
        contentResolver: ContentResolver,
        outUri: Uri?,
        inputStream: InputStream?
    ): Boolean {
        // The input is closed here as well as in finally, so the stream passed in is closed on
        // every path.
        if (outUri == null || inputStream == null) {
            closeQuietly(inputStream)
            return false
        }
        var outputStream: OutputStream? = null
        try {
            outputStream = contentResolver.openOutputStream(outUri) ?: return false
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            do {
                bytesRead = inputStream.read(buffer)
                if (bytesRead == -1) {
                    break
                }
                outputStream.write(buffer, 0, bytesRead)
            } while (bytesRead != -1)
            return true
        } catch (e: Exception) {
            // Any exception while opening or copying yields false; the insert methods then delete
            // their row.
            e.printStackTrace()
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
        return false
    }

    /**
     * Exceptions from close are swallowed so they cannot replace the result already chosen.
     */
    private fun closeQuietly(closeable: Closeable?) {
        closeable?.let {
            try {
                it.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
