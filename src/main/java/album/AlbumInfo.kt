package album

/**
 * Marks an album entry of the album lists.
 */
interface AlbumInfo
