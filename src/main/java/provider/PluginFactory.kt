/*
 * Holds one factory per process; create returns a new anonymous Plugin on every call, overriding
 * nothing.
 */
package provider

import plugin.Plugin

/**
 * Makes the application's plugin.
 */
class PluginFactory private constructor() {

    fun create(): Plugin = object : Plugin {}

    companion object {
        private val instance = PluginFactory()

        @JvmStatic
        fun getInstance(): PluginFactory = instance
    }
}
