/*
 * Marks a read-only Set as immutable, adding no members.
 */
package persistent.collections

public interface ImmutableSet<out E> : Set<E>, ImmutableCollection<E>
