package com.fenvaro.camera.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.fenvaro.camera.core.CameraStrings
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * 下载贴纸分组UI
 */
class DownAdornGroupContent(
  private val `$this_ConstraintLayout`: ConstraintLayoutScope,
  private val `$changed`: Int,
  private val onHelpersChanged: () -> Unit,
  private val `$composer`: Composer,
  private val downAdornSizeState: Boolean,
  private val groupSizeState: Boolean,
  private val groupSize: Int,
  private val downAdornSize: Int,
  private val uiViewModel: CameraUiViewModel,
  private val tempDownAdornGroup: ArrayList<*>
) : Function2<Composer, Int, Unit> {
  /**
   * Draws the download adorn group header: a reset icon, a title, and a select toggle shown only
   * when downAdornSizeState is true. The parameters shadow the captured `$composer` and
   * `$changed`; the `this.` forms refer to the captured ones.
   */
  override operator fun invoke(`$composer`: Composer, `$changed`: Int) {
    if (`$changed` and 11 xor 2 == 0 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      // The hash is read before reset, so any change to the helpers during this pass can be
      // detected at the end.
      val helpersHashCode =
        `$this_ConstraintLayout`.helpersHashCode
      // Clears the previous references so that createRefs starts afresh on every pass.
      `$this_ConstraintLayout`.reset()
      // Built from the captured `$changed`, not from the parameter of the same name.
      var contentChanged =
        this.`$changed` shr 3 and 112 or 8
      if (contentChanged and 14 == 0) {
        contentChanged = contentChanged or if (`$composer`.changed(`$this_ConstraintLayout`)) 4 else 2
      }
      if (contentChanged and 91 != 18 || !`$composer`.skipping) {
        val createRefs =
          `$this_ConstraintLayout`.createRefs()
        val cameraSwitchIconRef = createRefs.component1()
        val titleTextRef = createRefs.component2()
        val groupSelectedTextRef = createRefs.component3()
        IconButton(
          onClick = ResetAdornDataAction(uiViewModel),
          modifier = with(`$this_ConstraintLayout`) {
            Modifier.wrapContentSize().constrainAs(cameraSwitchIconRef, CenterConstraint)
          },
          content = ThisBottomOverlayPanel.iconButtonContent)
        Text(
          text = androidx.compose.ui.res.stringResource(CameraStrings.downAdornTitle),
          modifier = with(`$this_ConstraintLayout`) {
            Modifier.wrapContentSize().constrainAs(titleTextRef, ConstrainFullWidth)
          },
          color = Color.Unspecified,
          fontSize = 18.sp,
          textAlign = TextAlign.Center,
          maxLines = 1)
        // This group is opened and closed on the captured composer, and the two calls must stay
        // paired around the conditional Text.
        this.`$composer`.startReplaceableGroup(-990813174)
        if (downAdornSizeState) {
          Text(
            text = if (groupSizeState && groupSize == downAdornSize) {
              `$composer`.startReplaceableGroup(-714160442)
              val stringResource =
                androidx.compose.ui.res.stringResource(CameraStrings.groupSelected)
              `$composer`.endReplaceableGroup()
              stringResource
            } else {
              `$composer`.startReplaceableGroup(-714160362)
              val stringResource =
                androidx.compose.ui.res.stringResource(CameraStrings.groupUnselected)
              `$composer`.endReplaceableGroup()
              stringResource
            },
            modifier = with(`$this_ConstraintLayout`) {
              Modifier.wrapContentSize()
                .clickable(
                    onClick = UpdateDownAdornGroup(
                        downAdornSizeState,
                        groupSize,
                        downAdornSize,
                        uiViewModel,
                        tempDownAdornGroup)
                )
                .padding(8.dp, 8.dp, 18.dp, 8.dp)
                .constrainAs(groupSelectedTextRef, ConstrainBottomFill)
            },
            color = Color(if (groupSizeState) 0xFFFF489D else 0xFF000000),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            maxLines = 1)
        }
        this.`$composer`.endReplaceableGroup()
      } else {
        `$composer`.skipToGroupEnd()
      }
      // The helpers changed during this pass, so the owner is notified through onHelpersChanged.
      if (`$this_ConstraintLayout`.helpersHashCode != helpersHashCode) {
        onHelpersChanged()
      }
    }
  }
}
