package com.fenvaro.camera.ui

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.fenvaro.camera.core.CameraIcons

internal class BeautyRecoverIcon(
  private val cameraFinderTranslateStates: Boolean,
  private val allBeautyState: Boolean
) :  Function2<Composer?, Int, Unit>{
  override operator fun invoke(`$composer`: Composer?, `$changed`: Int) {
    // `!!` is evaluated only when the masked flags equal 2; in that case a null composer throws.
    if (`$changed` and 11 == 2 && `$composer`!!.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(386107611,`$changed`,-1, "com.fenvaro.camera.fa.ui.BeautyBottomDownAndRecover.<anonymous>.<anonymous> (BottomOverlayPanel.kt:2099)")
      }
      // The tint is white when cameraFinderTranslateStates is true and black otherwise. Alpha
      // drops to 0.3 when allBeautyState is true, so a true/true pair gives white at 0.3.
      val color= Color(if (cameraFinderTranslateStates) 0xFFFFFFFF else 0xFF000000).copy(alpha = if(allBeautyState) 0.3f else 1f)
      Icon(
        painter = painterResource(id = CameraIcons.beautyRecover),
        contentDescription = "Beauty Recover",
        modifier = Modifier.wrapContentSize(),
        tint = color
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
