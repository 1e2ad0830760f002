package filter

object ListFilter {
    /** The items of [list] for which [rejected] is false. */
    fun <T> selectRejected(list: List<T>, rejected: (T) -> Boolean): List<T> =
        list.filterNot(rejected)
}
