/*
 * Marker for read-only collections, covariant in E, adding no members.
 */
package persistent.collections

public interface ImmutableCollection<out E> : Collection<E>
