/*
 * A nested scroll connection that takes the motion a child leaves over after scrolling or
 * flinging, on whichever axes it was built to take. The amount it takes is what it reports as
 * consumed, so that part does not go on to parent scroll containers. The extension functions at
 * the end zero out each axis that is not taken.
 */
package com.google.accompanist.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Each flag picks whether leftover motion on that axis is taken or passed on.
 */
internal class a_2(
    consumeHorizontal: Boolean,
    consumeVertical: Boolean
) : NestedScrollConnection {

    private val q: Boolean = consumeHorizontal
    private val r: Boolean = consumeVertical

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset = if (source != NestedScrollSource.Drag) {
        Offset.Zero
    } else {
        available.consume(q, r)
    }

    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return available.consume(q, r)
    }
}

/**
 * For example, Offset(12f, -5f) with only horizontal consumption gives Offset(12f, 0f).
 */
private fun Offset.consume(
    consumeHorizontal: Boolean,
    consumeVertical: Boolean,
): Offset = Offset(
    x = if (consumeHorizontal) this.x else 0f,
    y = if (consumeVertical) this.y else 0f,
)

private fun Velocity.consume(
    consumeHorizontal: Boolean,
    consumeVertical: Boolean,
): Velocity = Velocity(
    x = if (consumeHorizontal) this.x else 0f,
    y = if (consumeVertical) this.y else 0f,
)
