/*
 * Supplies empty persistent map, list and set implementations backed by plain Kotlin collections
 * that are copied rather than changed. List edits and both builders copy the contents into a new
 * mutable collection, so the receiver stays unchanged. build copies again, so later edits through
 * the builder never reach the built value.
 */
package persistent.collections

public fun <K, V> persistentMapOf(): PersistentMap<K, V> = CopyOnWriteMap(emptyMap())

public fun <E> persistentListOf(): PersistentList<E> = CopyOnWriteList(emptyList())

public fun <E> persistentSetOf(): PersistentSet<E> = CopyOnWriteSet(emptySet())

/** A list that copies its elements on every edit. */
private class CopyOnWriteList<E>(private val items: List<E>) : AbstractList<E>(), PersistentList<E> {
    override val size: Int get() = items.size

    override fun get(index: Int): E = items[index]

    // AbstractList and PersistentList both supply subList, so the PersistentList one is chosen
    // explicitly to return an ImmutableList view.
    override fun subList(fromIndex: Int, toIndex: Int): ImmutableList<E> =
        super<PersistentList>.subList(fromIndex, toIndex)

    // Copies all items, applies change to the copy and wraps the result. Every edit therefore
    // costs a full copy and returns a new list, even when nothing changes, as with removing an
    // absent element.
    private fun edit(change: MutableList<E>.() -> Unit): PersistentList<E> =
        CopyOnWriteList(items.toMutableList().apply(change))

    override fun add(element: E) = edit { add(element) }
    override fun addAll(elements: Collection<E>) = edit { addAll(elements) }
    override fun removeAt(index: Int) = edit { removeAt(index) }
    override fun remove(element: E) = edit { remove(element) }
    override fun removeAll(elements: Collection<E>) = edit { removeAll(elements) }
    override fun removeIf(predicate: (E) -> Boolean) = edit { removeAll(predicate) }
    override fun set(index: Int, element: E) = edit { set(index, element) }
    override fun add(index: Int, element: E) = edit { add(index, element) }

    override fun builder(): PersistentList.PersistentListBuilder<E> = ListBuilder(items.toMutableList())

    private class ListBuilder<E>(private val items: MutableList<E>) :
        MutableList<E> by items, PersistentList.PersistentListBuilder<E> {
        override fun build(): PersistentList<E> = CopyOnWriteList(items.toList())
    }
}

/** A map that copies its entries on every build. */
private class CopyOnWriteMap<K, V>(private val map: Map<K, V>) : AbstractMap<K, V>(), PersistentMap<K, V> {
    override val entries: Set<Map.Entry<K, V>> get() = map.entries

    /**
     * LinkedHashMap keeps the source map's iteration order, both in the builder and again in the
     * built map.
     */
    override fun builder(): PersistentMap.PersistentMapBuilder<K, V> = MapBuilder(LinkedHashMap(map))

    private class MapBuilder<K, V>(private val map: MutableMap<K, V>) :
        MutableMap<K, V> by map, PersistentMap.PersistentMapBuilder<K, V> {
        override fun build(): PersistentMap<K, V> = CopyOnWriteMap(LinkedHashMap(map))
    }
}

/**
 * AbstractSet derives contains and equality from the size and iterator given here.
 */
private class CopyOnWriteSet<E>(private val items: Set<E>) : AbstractSet<E>(), PersistentSet<E> {
    override val size: Int get() = items.size

    override fun iterator(): Iterator<E> = items.iterator()
}
