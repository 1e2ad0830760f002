/*
 * Links top and bottom both to icon.top, and start and end both to icon.start. At the default
 * bias, the element's center lands on the icon's top-start corner.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class IconCenterConstraint(
    private val icon: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.linkTo(
            top = icon.top,
            bottom = icon.top
        )
        constrainAs.linkTo(
            start = icon.start,
            end = icon.start
        )
    }
}
