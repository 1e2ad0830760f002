package collection

/**
 * Values grouped by key, the groups kept in order of last use: removeLast(key) takes the newest
 * value of a key, removeLastEntry the newest value of the least recently used key.
 */
class LinkedMultimap<K, V> {
    private val groups = LinkedHashMap<K, ArrayList<V>>(16, 0.75f, true)

    fun put(key: K, value: V) {
        groups.getOrPut(key) { ArrayList() }.add(value)
    }

    fun removeLast(key: K): V? {
        val values = groups[key] ?: return null
        val value = values.removeLastOrNull()
        if (values.isEmpty()) groups.remove(key)
        return value
    }

    fun removeLastEntry(): V? {
        val iterator = groups.entries.iterator()
        if (!iterator.hasNext()) return null
        val values = iterator.next().value
        val value = values.removeLastOrNull()
        if (values.isEmpty()) iterator.remove()
        return value
    }

    override fun toString(): String = groups.toString()
}
