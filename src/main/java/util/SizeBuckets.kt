package util

/**
 * Values grouped under keys, each group in the order the values were put.
 */
class SizeBuckets<K, V> {
    private val buckets = LinkedHashMap<K, MutableList<V>>()

    fun put(key: K, value: V) {
        buckets.getOrPut(key) { ArrayList() }.add(value)
    }

    /** The values put under [key]; empty when there are none. */
    fun get(key: K): List<V> = buckets[key] ?: emptyList()

    fun keys(): Set<K> = buckets.keys
}
