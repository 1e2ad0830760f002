package album

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An album marked "top": kept first in the album list, newest mark first.
 */
@Entity(tableName = "TopAlbum")
data class Album(
    @PrimaryKey
    @ColumnInfo(name = "bucket_id")
    var bucketId: Long = 0,
    @ColumnInfo(name = "_data")
    var path: String? = null,
    @ColumnInfo(name = "add_time")
    var addTime: Long = 0
)
