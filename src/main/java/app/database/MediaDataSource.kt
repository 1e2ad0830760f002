package app.database

import album.Album
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Storage for images, videos, featured and cached items, and albums. Index-based getters return
 * nullable items, so callers must handle a missing entry.
 */
interface MediaDataSource {

    // 照片
    fun getImages(): List<ImageItem>

    fun getImage(index: Int): ImageItem?

    fun setImages(images: List<ImageItem>)

    fun appendImages(images: List<ImageItem>)

    fun addImage(value: ImageItem)

    fun removeImage(value: ImageItem)

    /**
     * Takes a nullable list, unlike the other bulk removals.
     */
    fun removeImages(values: List<ImageItem>?)

    /**
     * Maps an id to an Int position, which getImage takes.
     */
    fun getImageIndex(imageId: Long): Int

    fun getImageById(imageId: Long): ImageItem?

    fun getRecentImages(): List<ImageItem>

    fun getFavoriteImages(): List<ImageItem>

    fun getHiddenImages(): List<ImageItem>

    fun getTrashedImages(): List<ImageItem>

    fun getImagesByDate(date: Long): List<ImageItem>

    fun getImagesByAlbum(id: Long): List<ImageItem>

    // 缓存

    fun getCachedImages(index: Int): List<CacheImageItem>

    fun setCachedImages(images: List<CacheImageItem>)

    fun getAllImages(): List<ImageItem>

    // 精选

    fun getFeaturedImage(index: Int): FeaturedImageItem?

    fun setFeaturedImages(images: List<FeaturedImageItem>)

    fun appendFeaturedImages(images: List<FeaturedImageItem>)

    fun getFeaturedImageCount(): Int

    fun addFeaturedImage(featured: FeaturedImageItem)

    fun removeFeaturedImage(featured: FeaturedImageItem)

    fun updateFeaturedImage(featured: FeaturedImageItem)

    fun removeFeaturedImages(featured: List<FeaturedImageItem>)

    // 视频

    fun getVideos(): List<VideoItem>

    fun getVideo(index: Int): VideoItem?

    fun setVideos(videos: List<VideoItem>)

    fun getUnfilteredVideos(): List<VideoItem>

    fun getHiddenVideos(): List<VideoItem>

    fun addVideo(video: VideoItem)

    fun addVideos(videos: List<VideoItem>)

    fun removeVideo(value: VideoItem)

    fun getVideoIndex(videoId: Long): Int

    fun getAllVideos(): List<VideoItem>

    fun deleteVideo(video: VideoItem)

    fun appendVideos(videos: List<VideoItem>)

    fun getVideoCount(): Int

    fun getVideoById(videoId: Long): VideoItem?

    fun getRecentVideos(): List<VideoItem>

    fun getFavoriteVideos(): List<VideoItem>

    fun getVideosByDate(date: Long): List<VideoItem>

    fun getVideosByAlbum(id: Long): List<VideoItem>

    // 精选视频

    fun getFeaturedVideo(index: Int): FeaturedVideoItem?

    fun setFeaturedVideos(videos: List<FeaturedVideoItem>)

    /**
     * Single-item overload that shares the name of the list setter; overload resolution picks it
     * by argument type.
     */
    fun setFeaturedVideos(video: FeaturedVideoItem)

    fun appendFeaturedVideos(videos: List<FeaturedVideoItem>)

    fun addFeaturedVideo(featuredVideo: FeaturedVideoItem)

    fun removeFeaturedVideo(featuredVideo: FeaturedVideoItem)

    fun removeFeaturedVideos(featuredVideos: List<FeaturedVideoItem>)

    // 缓存视频
    fun getCachedVideos(index: Int): List<CacheVideoItem>

    fun setCachedVideos(videos: List<CacheVideoItem>)

    /**
     * Declared among the video methods but takes an ImageItem.
     */
    fun hideImage(image: ImageItem)

    // 相册
    fun getAlbums(): List<Album>

    /**
     * Nullable, like the other index getters.
     */
    fun getAlbum(index: Int): Album?

    fun setAlbums(albums: List<Album>)

    fun addAlbum(album: Album)

    fun removeAlbum(album: Album)
}
