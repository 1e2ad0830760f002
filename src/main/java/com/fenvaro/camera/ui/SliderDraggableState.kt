/*
 * Adapts a single delta callback to Compose's DraggableState. Raw deltas and deltas from a drag
 * block both go to onDelta, while drag also tracks, in observable Compose state, whether a gesture
 * is running.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope

class SliderDraggableState(internal val onDelta: (Float) -> Unit) : DraggableState {

    private val draggingState = mutableStateOf(false)
    private val dragScope = object : DragScope {
        override fun dragBy(pixels: Float) {
            onDelta(pixels)
        }

    }
    private val scrollMutex = MutatorMutex()

    private fun setDragging(dragging: Boolean) {
        draggingState.value = dragging
    }

    fun isDragging(): Boolean = draggingState.value

    override fun dispatchRawDelta(delta: Float) {
        onDelta(delta)
    }

    override suspend fun drag(dragPriority: MutatePriority, block: suspend DragScope.() -> Unit) {
        coroutineScope {
            // The mutex runs one drag at a time, and a new drag of equal or higher priority
            // cancels the running one. The finally block clears the flag even on that
            // cancellation.
            scrollMutex.mutateWith(dragScope, dragPriority) {
                setDragging(true)
                try {
                    block()
                } finally {
                    setDragging(false)
                }
            }
        }
    }

}
