/*
 * Single-method sink that receives a texture frame, which may be null.
 */
package com.fenvaro.media.matrix.proc.base

import com.fenvaro.media.matrix.proc.glutils.TextureFrame

interface FrameConsumer {
    fun accept(frame: TextureFrame?)
}
