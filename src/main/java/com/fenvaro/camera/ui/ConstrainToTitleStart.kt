/*
 * Constraint block that places the element's start edge at the end edge of the given title
 * reference and adds no other links.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

private class ConstrainToTitleStart(
    private val adornTitleView: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(adornTitleView.end)
    }
}
