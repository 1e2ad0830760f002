/*
 * Keeps pooling-container data in View tags: a Boolean flag under one key and a lazily created
 * ListenerHolder under another. isWithinPoolingContainer walks the parent chain and checks that
 * flag on each ancestor View.
 */
package app.pooling

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.ancestors

private fun View.getOrCreateListenerHolder(): ListenerHolder {
    // A missing tag creates and stores a holder, so removing a listener also attaches one.
    return getTag(listenerHolderKey) as ListenerHolder? ?: ListenerHolder().also {
        setTag(listenerHolderKey, it)
    }
}

val View.isWithinPoolingContainer: Boolean
    get() {
        // The ancestor chain starts at the parent, so the view's own flag is not checked.
        for (ancestor in ancestors) {
            if (ancestor is View && ancestor.isPoolingContainer) {
                return true
            }
        }
        return false
    }

@SuppressLint("ExecutorRegistration")
fun View.addPoolingContainerListener(listener: PoolingListener) {
    getOrCreateListenerHolder().addListener(listener)
}

val View.isPoolingContainer: Boolean
    get() = getTag(poolingContainerKey) as? Boolean ?: false


@SuppressLint("ExecutorRegistration")
fun View.removePoolingContainerListener(listener: PoolingListener) {
    getOrCreateListenerHolder().removeListener(listener)
}

private val poolingContainerKey = R.id.pooling_container_tag
private val listenerHolderKey = R.id.listener_holder_tag
