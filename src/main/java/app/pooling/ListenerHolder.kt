/*
 * Holds the pooling listeners stored on a view; it allows duplicates, and removal drops only the
 * first match.
 */
package app.pooling

internal class ListenerHolder {
    private val listeners = ArrayList<PoolingListener>()

    fun addListener(listener: PoolingListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PoolingListener) {
        listeners.remove(listener)
    }
}
