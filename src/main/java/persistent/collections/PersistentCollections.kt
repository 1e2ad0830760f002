package persistent.collections

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableList.l_2

/**
 * Each factory takes no elements; the call site fixes the type parameters.
 */
public fun <K, V> persistentMapOf(): PersistentMap<K, V> = v.d_2.t.a()

public fun <E> persistentListOf(): PersistentList<E> = l_2.b()

public fun <E> persistentSetOf(): PersistentSet<E> = w.b_2.u.a()
