/*
 * Holds three fixed composable lambdas as single shared instances: one that emits nothing, a
 * one-line label and a settings icon.
 */
package com.fenvaro.camera.ui

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenvaro.camera.core.R
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings

internal object ComposableSingletons {
  /**
   * Emits no UI at all.
   */
  val lambda1: @Composable () -> Unit = {}

  /**
   * Reads the label from resources during composition, so it follows the current configuration;
   * maxLines = 1 keeps it on a single line in opaque black.
   */
  val lambda2: @Composable () -> Unit = {
        val text = stringResource(R.string.bottom_bar_label)
        val textStyle = TextStyle(
              fontSize = 11.sp,
              fontWeight = FontWeight.SemiBold
            )
        Text(
            text = text,
            color = Color(0xFF000000),
            maxLines = 1,
            style = textStyle,
        )
      }

  /**
   * Draws the Material filled settings icon with Icon's default tint.
   */
  val lambda3: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Settings,
            contentDescription = "",
        )
      }
}
