/*
 * Read-only map that changes only through a mutable builder and its build.
 */
package persistent.collections

public interface PersistentMap<K, V> : Map<K, V> {
    public interface PersistentMapBuilder<K, V> : MutableMap<K, V> {
        public fun build(): PersistentMap<K, V>
    }

    public fun builder(): PersistentMapBuilder<K, V>
}
