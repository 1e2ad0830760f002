/*
 * Material shape set: small components get 5dp rounded corners, medium ones 24dp, and large ones
 * square corners.
 */
package com.fenvaro.camera.fa.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val shapes = Shapes(
    small = RoundedCornerShape(
        5.dp
    ),
    medium = RoundedCornerShape(24.dp),
    large = RoundedCornerShape(0.dp)
)
