/*
 * Renames a single image or video on disk and in MediaStore, then mirrors the new name and path
 * into the app's media data source, including any featured copy of the item. renameItem first
 * pairs the item with its counterpart: the plain record for a featured item, or the featured
 * record for a plain one. It then updates the MediaStore row, renames the file, and only after
 * that writes to the data source. It returns the renamed copy, or null when nothing was renamed.
 */
package media.process

import android.content.ContentResolver
import android.content.ContentValues
import android.provider.MediaStore
import android.util.Log
import app.database.MediaDataSource
import app.gallery.util.StoragePaths
import com.fenvaro.photos.gallery.data.MediaStoreObserver
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.io.File

class MediaRenamer (mAppMediaDao: MediaDataSource, mContentResolver: ContentResolver) {
    private val appMediaDao: MediaDataSource = mAppMediaDao
    private val contentResolver: ContentResolver = mContentResolver

    companion object {
        private const val TAG = "RenameItemProcessor"
    }

    fun renameItem(
        mediaItem: MediaItem,
        newName: String,
        newPath: String
    ): MediaItem? {
        // Featured items are resolved to their plain source record by id; plain images and videos
        // look up a featured record with the same id, which may be null.
        var newItem: MediaItem? = null
        val source: MediaItem?
        val featured: MediaItem?
        when (mediaItem) {
            is FeaturedImageItem -> {
                source = appMediaDao.getImage(mediaItem.id)
                featured = mediaItem
            }

            is FeaturedVideoItem -> {
                source = appMediaDao.getVideo(mediaItem.id)
                featured = mediaItem
            }

            else -> {
                featured = if (mediaItem is ImageItem) {
                    appMediaDao.getFeaturedImage(mediaItem.id)
                } else if (mediaItem is VideoItem) {
                    appMediaDao.getFeaturedVideo(mediaItem.id)
                } else {
                    null
                }
                source = mediaItem
            }
        }

        if (source == null || source.filePath == null)
            return null

        val oldFile = File(source.filePath!!)
        val destFile = File(newPath)
        val newSource = source.copy()!!.apply {
            filePath = newPath
            fileName = newName
        }
        val cv = ContentValues()

        if (newSource is ImageItem) {
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, newName)
        } else {
            cv.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, newName)
        }
        // The DATA path column is written only before Android 11; on later versions only the
        // display name is sent.
        if (!StoragePaths.isAndroid11OrLater) {
            if (newSource is ImageItem) {
                cv.put(MediaStore.Images.Media.DATA, newPath)
            } else {
                cv.put(MediaStore.Video.Media.DATA, newPath)
            }
        }

        // The self-change flag is set before the writes and reset after the catch, so it is
        // cleared whether the rename succeeds or throws.
        MediaStoreObserver.updateSelfChange(true)
        try {
            if (contentResolver.update(newSource.uri!!, cv, null, null) > 0) {
                // Before Android 11, a failed file rename restores the row's old name and path and
                // throws. The catch logs it, so the data source is left untouched and null is
                // returned. From Android 11, a failed renameTo does not stop the update.
                if (!oldFile.renameTo(destFile) && !StoragePaths.isAndroid11OrLater) {
                    // The file stayed at its old path, so the MediaStore record is set back to it.
                    val oldCv = ContentValues()
                    if (newSource is ImageItem) {
                        oldCv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, source.fileName)
                        oldCv.put(MediaStore.Images.Media.DATA, source.filePath)
                    } else {
                        oldCv.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, source.fileName)
                        oldCv.put(MediaStore.Video.Media.DATA, source.filePath)
                    }
                    contentResolver.update(newSource.uri!!, oldCv, null, null)
                    throw IllegalStateException("file rename failed for " + source.filePath)
                }
                if (mediaItem is ImageItem) {
                    appMediaDao.addImage(newSource as ImageItem)
                } else if (mediaItem is VideoItem) {
                    appMediaDao.addVideo(newSource as VideoItem)
                }

                // The featured record takes the new path and name and is saved back, so both
                // records point at the renamed file.
                if (featured != null) {
                    featured.filePath = newSource.filePath
                    featured.fileName = newSource.fileName

                    if (featured is FeaturedImageItem) {
                        appMediaDao.addFeaturedImage(featured)
                    } else if (featured is FeaturedVideoItem) {
                        appMediaDao.setFeaturedVideos(featured)
                    }
                }
                newItem = newSource
            }
        } catch (e: Exception) {
            Log.i(TAG, "renameItem " + e.message)
        }
        MediaStoreObserver.updateSelfChange(false)
        return newItem
    }
}
