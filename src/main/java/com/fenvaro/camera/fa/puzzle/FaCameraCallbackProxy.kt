/*
 * Describes a callback proxy by its exposed class and name.
 */
package com.fenvaro.camera.fa.puzzle

interface FaCameraCallbackProxy {
    val proxyClass: Class<*>
    val proxyName: String
}
