/*
 * Constraint block that places a composable directly below the given naviBarView reference by
 * linking its top edge to that reference's bottom.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class NaviBarConstraint(
    private val naviBarView: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(constrainAs: ConstrainScope): Unit {
        constrainAs.top.linkTo(naviBarView.bottom)
    }
}
