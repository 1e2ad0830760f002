/*
 * Base for the reflectively loaded generated class, exposing one FaCameraCallbackProxy.
 */
package com.fenvaro.camera.fa.puzzle

abstract class GeneratedFaCameraCallbackProxy {
    abstract val callbackProxy: FaCameraCallbackProxy
}
