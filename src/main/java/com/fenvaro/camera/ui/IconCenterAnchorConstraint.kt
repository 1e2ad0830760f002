/*
 * Links both vertical edges to icon.top and both horizontal edges to icon.start. With the default
 * bias, this puts the element's center on the icon's top-start corner.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class IconCenterAnchorConstraint(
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
