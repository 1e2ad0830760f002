package app.util

import zh.c_2

object EventBusHelper {
    /**
     * register and unregister act only on opposite results of the j check.
     */
    fun register(subscriber: Any) {
        val eventBus = c_2.c()
        if (!eventBus.j(subscriber)) {
            eventBus.p(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        val eventBus = c_2.c()
        if (eventBus.j(subscriber)) {
            eventBus.r(subscriber)
        }
    }
}
