/*
 * Moves media files into a sibling folder named albumName and keeps MediaStore, the app's media
 * database and the repository cache in step. For each item, moveToAlbum copies the file and
 * deletes the source. It then inserts a MediaStore row for the new path, reads back the
 * provider-assigned bucket id, writes the new item to the data source, and records the old and new
 * items. flush invalidates every recorded old item and drops every recorded new item from the
 * repository cache, so it acts on whatever moves have completed so far.
 */
package media.process

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.MediaRepository
import com.fenvaro.photos.gallery.data.SyncCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.database.MediaDataSource
import app.gallery.util.LogUtils
import util2.FileUtils
import java.io.File
import java.io.IOException

class AlbumMoveTask(
    mAlbumItem: AlbumItem,
    mAlbumName: String,
    mContentResolver: ContentResolver,
    mDataSourceContract: MediaRepository,
    mUpdatedMediaItems: List<MediaItem>,
    mAppMediaDao: MediaDataSource,
    callback: SyncCallback?
): BatchProcessor(mUpdatedMediaItems, callback) {

    private val album:AlbumItem = mAlbumItem
    private val albumName:String = mAlbumName
    private val contentResolver: ContentResolver = mContentResolver
    private val dataSource: MediaRepository = mDataSourceContract
    private val appMediaDao: MediaDataSource = mAppMediaDao
    private val newItems: MutableList<MediaItem> = ArrayList()
    private val oldItems: MutableList<MediaItem> = ArrayList()
    override fun flush() {
        if(!oldItems.isNullOrEmpty())
        {
            dataSource.invalidateItems(oldItems)
        }
        if(!newItems.isNullOrEmpty())
        {
            dataSource.removeItemsFromCache(newItems)
        }
    }

    override fun moveToAlbum(mediaItem: MediaItem) {
        // The item is skipped without being recorded when the album has no parent path, when
        // neither a display name nor a title is available, or when the item has no file path.
        val sourceParentPath = album.parentPath ?: return

        // Swaps the trailing album-name segment of the parent path for albumName, assuming the
        // path ends with that name. With parentPath /storage/Pictures/Trips and displayName Trips
        // (5 chars), characters 18 to 23 become Beach, giving /storage/Pictures/Beach.
        val destinationParentPath = StringBuilder(sourceParentPath).apply {
            replace(sourceParentPath.length - (album.displayName ?: mediaItem.title ?: return).length, sourceParentPath.length, albumName)
        }.toString()

        val sourceFile = File(mediaItem.filePath ?: return)
        val destinationFile = File(destinationParentPath + File.separator + mediaItem.fileName)

        try {
            // Copy file to destination then delete source
            FileUtils.copy(sourceFile, destinationFile)
            FileUtils.deleteFile(sourceFile)

            val newItem = mediaItem.copy().apply {
                bucketName = albumName
                filePath = destinationParentPath + File.separator + mediaItem.fileName
            }
            val cv = newItem.toContentValues()
            // The id and bucket id are removed so the provider assigns fresh ones for the new row.
            cv.remove(MediaStore.MediaColumns._ID)
            cv.remove(MediaStore.MediaColumns.BUCKET_ID)

            val newUri = contentResolver.insert(newItem.contentUri, cv)
            if (newUri != null) {
                val newId = ContentUris.parseId(newUri).toInt()
                newItem.id = newId

                // Get updated bucketId
                val cursor =
                    contentResolver.query(newUri, arrayOf(MediaStore.MediaColumns.BUCKET_ID), null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    newItem.bucketId =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                }
                cursor?.close()

                // A different id means a second row was created, so the old row and its
                // data-source entry are replaced; an unchanged id only needs the new values
                // stored.
                if (newId != mediaItem.id) {
                    // The old row points at the deleted source file.
                    mediaItem.uri?.let { contentResolver.delete(it, null, null) }
                    if (mediaItem is ImageItem) {
                        appMediaDao.removeImage(mediaItem)
                        appMediaDao.addImage(newItem as ImageItem)
                    } else if (mediaItem is VideoItem) {
                        appMediaDao.deleteVideo(mediaItem)
                        appMediaDao.addVideo(newItem as VideoItem)
                    }
                } else if (mediaItem is ImageItem) {
                    appMediaDao.addImage(newItem as ImageItem)
                } else if (mediaItem is VideoItem) {
                    appMediaDao.addVideo(newItem as VideoItem)
                }

                mediaItem.notifyChange(contentResolver)
            } else {
                // When insert yields no uri, the copied item's uri still names the original row,
                // which is updated in place with the new values instead.
                contentResolver.update(newItem.uri!!, cv, null, null)
                val cursor = contentResolver.query(
                    newItem.uri!!,
                    arrayOf(MediaStore.MediaColumns.BUCKET_ID),
                    null,
                    null,
                    null
                )
                if (cursor != null && cursor.moveToFirst()) {
                    newItem.bucketId =
                        cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID))
                }
                cursor?.close()

                if (mediaItem is ImageItem) {
                    appMediaDao.addImage(newItem as ImageItem)
                } else if (mediaItem is VideoItem) {
                    appMediaDao.addVideo(newItem as VideoItem)
                }
            }
            newItems.add(newItem)
            oldItems.add(mediaItem)
        } catch (e: IOException) {
            LogUtils.logInfo("IOException", "IOException : " + e.message)
            // On failure the partial copy is removed and the item is not recorded, so flush leaves
            // it alone.
            if (destinationFile.exists()) {
                FileUtils.deleteFile(destinationFile)
            }
        }
    }
}
