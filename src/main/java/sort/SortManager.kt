/*
 * Value object holding an album sort mode and sort order, with equality and hashing based on both
 * fields.
 */
package sort

class SortManager @JvmOverloads constructor(

    // 相册列表的排序模式
    var mAlbumSortMode: Int = 3,

    // 相册列表的排序方式
    var mAlbumSortOrder: Int = 1

) {

    /**
     * Two instances are equal only when both mode and order match, whatever their identity.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SortManager) return false

        if (mAlbumSortMode != other.mAlbumSortMode) return false
        if (mAlbumSortOrder != other.mAlbumSortOrder) return false

        return true
    }

    /**
     * Combines both fields; the defaults, mode 3 and order 1, hash to 31 * 3 + 1 = 94.
     */
    override fun hashCode(): Int {
        var result = mAlbumSortMode
        result = 31 * result + mAlbumSortOrder
        return result
    }

    override fun toString(): String {
        return "SortManager(mAlbumSortMode=$mAlbumSortMode, mAlbumSortOrder=$mAlbumSortOrder)"
    }

}
