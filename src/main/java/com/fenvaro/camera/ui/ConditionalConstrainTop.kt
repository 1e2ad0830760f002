/*
 * Supplies a ConstraintLayout constraint block that, by a flag fixed at construction, either
 * places the element between two references or centers it in the parent.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ConditionalConstrainTop(
    private val downAdornSizeState: Boolean,
    private val topView: ConstrainedLayoutReference,
    private val adornDataView: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.run {
            // The true branch adds only horizontal links, with no vertical constraint.
            if (downAdornSizeState) {
                start.linkTo(topView.end)
                end.linkTo(adornDataView.start)
            } else
                centerTo(parent)
        }
    }
}
