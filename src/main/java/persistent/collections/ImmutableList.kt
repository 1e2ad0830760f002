/*
 * Read-only list whose subList returns a view over the same source instead of a copy, guarded by
 * two file-level range checks.
 */
package persistent.collections

public interface ImmutableList<out E> : List<E>, ImmutableCollection<E> {
    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> = SubList(this, fromIndex, toIndex)

    private class SubList<E>(
        private val source: ImmutableList<E>,
        private val fromIndex: Int,
        private val toIndex: Int,
    ) : AbstractList<E>(), ImmutableList<E> {
        override val size: Int

        init {
            checkRangeIndexes(fromIndex, toIndex, source.size)
            size = toIndex - fromIndex
        }

        // Offsets are added to this view's fromIndex and the new view reads the original source,
        // so views never chain. For example, subList(2, 8) then subList(1, 3) reads source indexes
        // 3 and 4.
        override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> {
            checkRangeIndexes(fromIndex, toIndex, size)
            return SubList(source, this.fromIndex + fromIndex, this.fromIndex + toIndex)
        }

        override fun get(index: Int): E {
            checkElementIndex(index, size)
            return source[index + fromIndex]
        }
    }
}

private fun checkElementIndex(index: Int, size: Int) {
    if (index < 0 || index >= size) {
        throw IndexOutOfBoundsException("index: $index, size: $size")
    }
}

/**
 * Out-of-range ends throw IndexOutOfBoundsException before order is checked. Only an in-range
 * fromIndex greater than toIndex throws IllegalArgumentException. Equal ends are allowed and give
 * size 0.
 */
private fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
    if (fromIndex < 0 || toIndex > size) {
        throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
    }
    if (fromIndex > toIndex) {
        throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}
