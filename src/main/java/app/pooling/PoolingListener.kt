package app.pooling

/**
 * Told when the pooling container that holds a view releases it.
 */
fun interface PoolingListener {
    fun onRelease()
}
