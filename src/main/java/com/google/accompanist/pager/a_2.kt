package com.google.accompanist.pager

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

internal class a_2(
    consumeHorizontal: Boolean,
    consumeVertical: Boolean
) : NestedScrollConnection {

    private val q: Boolean = consumeHorizontal
    private val r: Boolean = consumeVertical

    /**
     * Only drag leftovers pass through c; other sources consume nothing here.
     */
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset = if (source != NestedScrollSource.Drag) {
        Offset.Zero
    } else {
        available.c(q, r)
    }

    /**
     * Leftover fling velocity always passes through d, whatever its source.
     */
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
        return available.d(q, r)
    }
}
