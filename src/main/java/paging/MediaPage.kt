package paging

/**
 * One load of a media list: [data] as shown (with camera, sample and spacer cells) and
 * [originData], the items the query returned.
 */
class MediaPage<T>(val data: List<T>, val originData: List<T>)
