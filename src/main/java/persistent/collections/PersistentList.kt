/*
 * Declares list edits that return a PersistentList instead of mutating the receiver, plus a
 * builder that exposes MutableList edits and turns them into a PersistentList through build.
 * CopyOnWriteList implements both by copying.
 */
package persistent.collections

public interface PersistentList<E> : ImmutableList<E>, ImmutableCollection<E> {
    public fun add(element: E): PersistentList<E>

    public fun addAll(elements: Collection<E>): PersistentList<E>

    public fun removeAt(index: Int): PersistentList<E>

    public fun remove(element: E): PersistentList<E>

    public fun removeAll(elements: Collection<E>): PersistentList<E>

    public fun removeIf(predicate: (E) -> kotlin.Boolean): PersistentList<E>

    public fun set(index: Int, element: E): PersistentList<E>

    public interface PersistentListBuilder<E> : MutableList<E>, MutableCollection<E> {
        public fun build(): PersistentList<E>
    }

    public fun add(index: Int, element: E): PersistentList<E>

    public fun builder(): PersistentListBuilder<E>
}
