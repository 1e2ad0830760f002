/*
 * Reusable constraint block that links a composable's top edge to its parent's bottom edge,
 * placing it below the parent.
 */
package com.fenvaro.camera.ui

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainTopToBottom : Function1<ConstrainScope, Unit> {
  override operator fun invoke(constrainAs: ConstrainScope): Unit {
    constrainAs.top.linkTo(anchor = constrainAs.parent.bottom)
  }
}
