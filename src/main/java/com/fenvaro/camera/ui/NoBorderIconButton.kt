/*
 * Provides a clickable, centered 48 dp box with no press indication. When it is disabled, it
 * lowers the content alpha to ContentAlpha.disabled.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * The default interaction source is remembered, so press state survives recomposition.
 */
@Composable
fun NoBorderIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    content: @Composable () -> Unit
) {
    // The size comes after the caller's modifier, so any size the caller set earlier bounds the 48
    // dp.
    Box(
        modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick
            )
            .then(ButtonSizeModifier),
        Alignment.Center,
    ) {
        CompositionLocalProvider(
            LocalContentAlpha provides (
                    if (enabled) {
                        // When enabled, the inherited alpha passes through unchanged, so an outer
                        // provider's value still applies.
                        LocalContentAlpha.current
                    } else {
                        ContentAlpha.disabled
                    }
                    )
        ) {
            content()
        }
    }
}


private val IconSize = 24.dp

/**
 * Kept at file level, so the modifier is created once rather than on each composition.
 */
private val ButtonSizeModifier = Modifier.size(48.dp)
