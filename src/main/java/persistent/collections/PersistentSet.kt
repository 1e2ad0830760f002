package persistent.collections

/**
 * A read-only set that persistentSetOf hands out.
 */
public interface PersistentSet<out E> : ImmutableSet<E>
