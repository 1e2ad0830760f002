/*
 * Declares a Room DAO of blocking SQL reads and writes over the image, video, featured, cache and
 * album tables. The default listings leave out rows flagged `private` or `recycled` and sort
 * newest first by datetaken, with _id breaking ties. Separate queries return the hidden, trashed,
 * favorite and unfiltered sets. Inserts use REPLACE, so a row whose primary key already exists is
 * overwritten rather than rejected, while @Delete and @Update match rows by primary key.
 */
package app.database

import album.Album
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

@Dao
interface MediaDataSource {

    // 照片
    @Query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getImages(): List<ImageItem>

    /**
     * The Int argument is matched against _id, not against a position in a listing, and the result
     * is null when no row has that id.
     */
    @Query("SELECT * FROM ImageItem WHERE _id = :index")
    fun getImage(index: Int): ImageItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setImages(images: List<ImageItem>)

    /**
     * This is the same REPLACE insert as setImages: neither one clears rows that are missing from
     * the list, so both only add rows or overwrite matching ones.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun appendImages(images: List<ImageItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addImage(value: ImageItem)

    /**
     * The row is matched by primary key, and nothing happens if it is not stored.
     */
    @Delete
    fun removeImage(value: ImageItem)

    @Delete
    fun removeImages(values: List<ImageItem>)

    /**
     * Counts the visible images taken strictly later than the given one, which is its position in
     * the getImages order; for example, three newer visible images give 3. Rows with an equal
     * datetaken are not counted, and an unknown id makes the subquery NULL, so the result is 0.
     */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE `private` = 0 AND recycled = 0 AND datetaken > (SELECT datetaken FROM ImageItem WHERE _id = :imageId)")
    fun getImageIndex(imageId: Long): Int

    @Query("SELECT * FROM ImageItem WHERE _id = :imageId")
    fun getImageById(imageId: Long): ImageItem?

    @Query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0 ORDER BY date_added DESC, _id DESC")
    fun getRecentImages(): List<ImageItem>

    /**
     * Unlike the main listing, this does not exclude `private` rows.
     */
    @Query("SELECT * FROM ImageItem WHERE favorite = 1 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getFavoriteImages(): List<ImageItem>

    /**
     * Recycled hidden images are included here as well.
     */
    @Query("SELECT * FROM ImageItem WHERE `private` = 1 ORDER BY datetaken DESC, _id DESC")
    fun getHiddenImages(): List<ImageItem>

    /**
     * Rows are ordered by recycledDate only, with no _id tie-breaker.
     */
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 ORDER BY recycledDate DESC")
    fun getTrashedImages(): List<ImageItem>

    /**
     * The lower bound is inclusive and uses the same unit as the datetaken column.
     */
    @Query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0 AND datetaken >= :date ORDER BY datetaken DESC, _id DESC")
    fun getImagesByDate(date: Long): List<ImageItem>

    /**
     * Filters the visible images to one bucket_id.
     */
    @Query("SELECT * FROM ImageItem WHERE `private` = 0 AND recycled = 0 AND bucket_id = :id ORDER BY datetaken DESC, _id DESC")
    fun getImagesByAlbum(id: Long): List<ImageItem>

    // 缓存

    @Query("SELECT * FROM CacheImageItem WHERE bucket_id = :index ORDER BY datetaken DESC")
    fun getCachedImages(index: Int): List<CacheImageItem>

    /**
     * Cache rows are upserted by primary key and never cleared here.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setCachedImages(images: List<CacheImageItem>)

    /**
     * Applies no private or recycled filter.
     */
    @Query("SELECT * FROM ImageItem ORDER BY datetaken DESC, _id DESC")
    fun getAllImages(): List<ImageItem>

    // 精选

    @Query("SELECT * FROM FeaturedImageItem WHERE _id = :index")
    fun getFeaturedImage(index: Int): FeaturedImageItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setFeaturedImages(images: List<FeaturedImageItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun appendFeaturedImages(images: List<FeaturedImageItem>)

    /**
     * Counts every featured row, with no filter.
     */
    @Query("SELECT COUNT(*) FROM FeaturedImageItem")
    fun getFeaturedImageCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFeaturedImage(featured: FeaturedImageItem)

    @Delete
    fun removeFeaturedImage(featured: FeaturedImageItem)

    /**
     * Updates the row with the same primary key, and changes nothing if there is none.
     */
    @Update
    fun updateFeaturedImage(featured: FeaturedImageItem)

    @Delete
    fun removeFeaturedImages(featured: List<FeaturedImageItem>)

    // 视频

    @Query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getVideos(): List<VideoItem>

    @Query("SELECT * FROM VideoItem WHERE _id = :index")
    fun getVideo(index: Int): VideoItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setVideos(videos: List<VideoItem>)

    /**
     * Runs the same SQL as getAllVideos.
     */
    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC")
    fun getUnfilteredVideos(): List<VideoItem>

    @Query("SELECT * FROM VideoItem WHERE `private` = 1 ORDER BY datetaken DESC, _id DESC")
    fun getHiddenVideos(): List<VideoItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addVideo(video: VideoItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addVideos(videos: List<VideoItem>)

    @Delete
    fun removeVideo(value: VideoItem)

    /**
     * Uses the same strict datetaken counting as getImageIndex, so a missing id gives 0.
     */
    @Query("SELECT COUNT(*) FROM VideoItem WHERE `private` = 0 AND recycled = 0 AND datetaken > (SELECT datetaken FROM VideoItem WHERE _id = :videoId)")
    fun getVideoIndex(videoId: Long): Int

    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC")
    fun getAllVideos(): List<VideoItem>

    /**
     * Performs the same primary-key delete as removeVideo.
     */
    @Delete
    fun deleteVideo(video: VideoItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun appendVideos(videos: List<VideoItem>)

    /**
     * Matches the size of the getVideos result.
     */
    @Query("SELECT COUNT(*) FROM VideoItem WHERE `private` = 0 AND recycled = 0")
    fun getVideoCount(): Int

    @Query("SELECT * FROM VideoItem WHERE _id = :videoId")
    fun getVideoById(videoId: Long): VideoItem?

    @Query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0 ORDER BY date_added DESC, _id DESC")
    fun getRecentVideos(): List<VideoItem>

    /**
     * Like the image query, this keeps favorites that are `private`.
     */
    @Query("SELECT * FROM VideoItem WHERE favorite = 1 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getFavoriteVideos(): List<VideoItem>

    @Query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0 AND datetaken >= :date ORDER BY datetaken DESC, _id DESC")
    fun getVideosByDate(date: Long): List<VideoItem>

    @Query("SELECT * FROM VideoItem WHERE `private` = 0 AND recycled = 0 AND bucket_id = :id ORDER BY datetaken DESC, _id DESC")
    fun getVideosByAlbum(id: Long): List<VideoItem>

    // 精选视频

    @Query("SELECT * FROM FeaturedVideoItem WHERE _id = :index")
    fun getFeaturedVideo(index: Int): FeaturedVideoItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setFeaturedVideos(videos: List<FeaturedVideoItem>)

    @Update
    fun setFeaturedVideos(video: FeaturedVideoItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun appendFeaturedVideos(videos: List<FeaturedVideoItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addFeaturedVideo(featuredVideo: FeaturedVideoItem)

    @Delete
    fun removeFeaturedVideo(featuredVideo: FeaturedVideoItem)

    @Delete
    fun removeFeaturedVideos(featuredVideos: List<FeaturedVideoItem>)

    // 缓存视频
    @Query("SELECT * FROM CacheVideoItem WHERE bucket_id = :index ORDER BY datetaken DESC")
    fun getCachedVideos(index: Int): List<CacheVideoItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setCachedVideos(videos: List<CacheVideoItem>)

    /**
     * Writes back every field of the passed item by primary key, so any change of its hidden flag
     * must already be set on the object.
     */
    @Update
    fun hideImage(image: ImageItem)

    // 相册
    @Query("SELECT * FROM TopAlbum ORDER BY add_time DESC")
    fun getAlbums(): List<Album>

    /**
     * The Int argument is matched against bucket_id.
     */
    @Query("SELECT * FROM TopAlbum WHERE bucket_id = :index")
    fun getAlbum(index: Int): Album?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setAlbums(albums: List<Album>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addAlbum(album: Album)

    @Delete
    fun removeAlbum(album: Album)
}
