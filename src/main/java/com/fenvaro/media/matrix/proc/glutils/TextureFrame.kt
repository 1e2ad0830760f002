/*
 * Describes one GPU texture frame: its native handle, texture name and size.
 */
package com.fenvaro.media.matrix.proc.glutils

open class TextureFrame(
    val nativeHandle: Long,
    private val textureName: Int,
    private val width: Int,
    private val height: Int
)
