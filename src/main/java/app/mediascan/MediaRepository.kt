/*
 * Holds the state a media scan works with: a list of media items, a multimap that groups items
 * under integer keys, and five AlbumInfo objects numbered 1 to 5. It also keeps the paths of the
 * public Pictures, DCIM and Downloads folders, along with their Screenshots and ScreenRecorder
 * subfolders. Of the albums, only the first is handed out, by getAlbumOne, which returns the same
 * instance each time.
 */
package app.mediascan

import android.content.ContentResolver
import android.os.Environment
import model.AlbumInfo
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.database.MediaDataSource
import java.io.File
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap

class MediaRepository(private val mediaDao: MediaDataSource,private val contentResolver: ContentResolver) {

    private val mediaList = mutableListOf<MediaItem>()

    private val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
    private val dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
    private val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()

    /**
     * Built by appending the separator and the folder name, for example the Pictures path plus
     * "/Screenshots".
     */
    private var screenshotsPath = picturesPath + File.separator + "Screenshots"
    private var screenRecorderPath = picturesPath + File.separator + "ScreenRecorder"

    private var dcimScreenshotsPath = dcimPath + File.separator + "Screenshots"
    private var dcimScreenRecorderPath = dcimPath + File.separator + "ScreenRecorder"

    private var albumOne = AlbumInfo(1)
    fun getAlbumOne(): AlbumInfo {
        return albumOne
    }

    private var albumTwo = AlbumInfo(2)

    private var albumFour = AlbumInfo(4)

    private var albumFive = AlbumInfo(5)

    private var albumThree = AlbumInfo(3)

    private val groupedMedia = ArrayListValuedHashMap<Int, MediaItem>()

    companion object


}
