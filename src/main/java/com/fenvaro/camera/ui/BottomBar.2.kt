package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.fenvaro.camera.core.R
import com.fenvaro.camera.core.RecordingUiState
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.UiViewModel
import kotlin.jvm.internal.Ref

object BottomBar {

    private val NoOpBottomStateHandler: (BottomState) -> Unit = {}
    private val IgnoreBottomStateChange: (BottomState) -> Unit = {}

    private object EmptyClickAction : () -> Unit {
        override fun invoke() = Unit
    }

    private object EmptyRevertAction : () -> Unit {
        override fun invoke() = Unit
    }

    private object ParentFillConstraints : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            scope.linkTo(start = scope.parent.start, end = scope.parent.end)
            scope.centerVerticallyTo(scope.parent)
        }
    }

    private class RecordingBarConstraints(
        private val videoCancel: ConstrainedLayoutReference,
        private val thumbnail: ConstrainedLayoutReference,
        private val shutterBtn: ConstrainedLayoutReference,
        private val recordingUiState: State<RecordingUiState>,
    ) : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            // While recording is paused or reverting, the bar sits between the parent start and
            // the cancel button. Otherwise it sits between the thumbnail and the shutter.
            if (recordingUiState.value != RecordingUiState.Paused &&
                recordingUiState.value != RecordingUiState.Revert
            ) {
                scope.linkTo(start = thumbnail.end, end = shutterBtn.start)
            } else {
                scope.linkTo(start = scope.parent.start, end = videoCancel.start)
            }
            scope.centerVerticallyTo(shutterBtn)
        }
    }

    private class StickerButtonConstraints(
        private val stickerBtn: ConstrainedLayoutReference,
        private val shutterBtn: ConstrainedLayoutReference,
    ) : (ConstrainScope) -> Unit {
        override fun invoke(scope: ConstrainScope) {
            scope.linkTo(start = stickerBtn.end, end = shutterBtn.start)
            scope.centerVerticallyTo(shutterBtn)
        }
    }

    /**
     * Draws the record button outline and the progress arc; the arc colour cycles with the
     * number of recorded segments.
     */
    private class RecordRing(
        private val recordGroupValue: MutableState<ArrayList<Float>>,
        private val listTotalItem: Int,
        private val circleAngle: Float,
        private val totalRecordTime: Int,
        private val animatedReverse: Ref.ObjectRef<State<Float>>,
        private val revertState: MutableState<Boolean>,
        private val animateCurrentValue: MutableState<Float>,
        private val defaultRadius: Dp,
        private val strokeWidth: Int,
        private val stroke: Stroke,
        private val strokeColor: Color,
        private val defaultCanvasSize: Ref.FloatRef,
    ) : (DrawScope) -> Unit {
        /**
         * The outline radius shrinks as animatedReverse grows. With a 6px stroke and a 40px
         * default radius, a value of 1 gives 40 - 3 = 37px, and a value of 2 gives 37 - 3 = 34px.
         */
        override fun invoke(canvas: DrawScope) {
            with(canvas) {
                drawCircle(
                    color = strokeColor,
                    radius = defaultRadius.toPx() - strokeWidth / 2 - strokeWidth * (animatedReverse.element.value - 1) / 2,
                    style = stroke
                )
                // An empty segment list gives -1, which falls through to the last colour.
                // Otherwise colours cycle by segment count: with 5 segments and listTotalItem 4,
                // (5 - 1) % 4 = 0 picks the first colour.
                val colorIndex = if (recordGroupValue.value.size > 0) {
                    (recordGroupValue.value.size - 1) % listTotalItem
                } else {
                    -1
                }
                val ringColor = when (colorIndex) {
                    0 -> Color(0xFF4FC2C9)
                    1 -> Color(0xFFFEC92B)
                    2 -> Color(0xFF8A4FE5)
                    else -> Color(0xFFE52C7A)
                }
                // While a revert is armed, the arc previews the progress left after dropping the
                // last segment, which is the end value of the second-to-last one. With one segment
                // that preview is 0.
                val progress =
                    if (revertState.value && recordGroupValue.value.size > 0) {
                        if (recordGroupValue.value.size == 1) {
                            0f
                        } else {
                            // For example, 7500 * 360 / 15000 = 180 degrees of sweep.
                            recordGroupValue.value[recordGroupValue.value.size - 2] * circleAngle / totalRecordTime
                        }
                    } else {
                        animateCurrentValue.value
                    }
                // 270 degrees is the top of the circle, so the arc grows clockwise from 12
                // o'clock.
                drawArc(
                    color = ringColor,
                    startAngle = 270f,
                    sweepAngle = progress,
                    useCenter = false,
                    topLeft = Offset(
                        (strokeWidth + strokeWidth * (animatedReverse.element.value - 1)) / 2,
                        strokeWidth + strokeWidth * (animatedReverse.element.value - 1) / 2 - strokeWidth / 2
                    ),
                    size = Size(
                        defaultCanvasSize.element.dp.toPx() - (strokeWidth) - strokeWidth * (animatedReverse.element.value - 1),
                        defaultCanvasSize.element.dp.toPx() - (strokeWidth) - strokeWidth * (animatedReverse.element.value - 1)
                    ),
                    style = stroke
                )
            }
        }
    }

    private class StickerIcon(
        private val transTintColor: Color,
        private val camFinderTransState: State<Boolean>,
    ) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // Over a transparent finder the drawable is shown untinted. Otherwise it takes
            // transTintColor.
            if (camFinderTransState.value) {
                Image(
                    painter = painterResource(R.drawable.ic_camera_sticker),
                    contentDescription = "Camera sticker",
                    modifier = Modifier.wrapContentSize()
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_camera_sticker),
                    contentDescription = "Camera sticker",
                    modifier = Modifier.wrapContentSize(),
                    tint = transTintColor
                )
            }
        }
    }

    private class RevertIcon(
        private val transTintColor: Color,
        private val revertState: MutableState<Boolean>,
        private val camFinderTransState: State<Boolean>,
    ) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            // An armed revert always draws a tinted Icon in the highlight colour, even when the
            // finder is transparent.
            val tint = if (revertState.value) Color(0xFFFE52AA) else transTintColor
            if (camFinderTransState.value && !revertState.value) {
                Image(
                    painter = painterResource(R.drawable.ic_camera_revoke),
                    contentDescription = "Camera revoke",
                    modifier = Modifier.wrapContentSize()
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_camera_revoke),
                    contentDescription = "Camera revoke",
                    modifier = Modifier.wrapContentSize(),
                    tint = tint
                )
            }
        }

    }

    private class CameraSwitchIcon(
        private val transTintColor: Color,
        private val camFinderTransState: State<Boolean>,
    ) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            if (camFinderTransState.value) {
                Image(
                    painter = painterResource(R.drawable.ic_camera_switch),
                    contentDescription = "Camera Switch",
                    modifier = Modifier.wrapContentSize()
                )
            } else {
                Icon(
                    painter = painterResource(R.drawable.ic_camera_switch),
                    contentDescription = "Camera Switch",
                    modifier = Modifier.wrapContentSize(),
                    tint = transTintColor
                )
            }
        }
    }

    private class FilterTabSelector(
        private val onBottomStateChanged: (BottomState) -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            onBottomStateChanged.invoke(BottomState.Filter)
        }
    }

    private class StickerTabSelector(
        private val onBottomStateChanged: (BottomState) -> Unit,
    ) : () -> Unit {
        override fun invoke() {
            onBottomStateChanged.invoke(BottomState.Sticker)
        }
    }

    /**
     * First click arms the revert, second click drops the last recorded segment.
     */
    private class RevertClickAction(
        private val recordGroupValue: MutableState<ArrayList<Float>>,
        private val revertState: MutableState<Boolean>,
        private val uiViewModel: UiViewModel,
    ) : () -> Unit {
        /**
         * Any click with no recorded segments does nothing and leaves revertState unchanged.
         */
        override fun invoke() {
            if (recordGroupValue.value.size > 0) {
                // Only a click made while armed removes a segment. After removal the toggle below
                // disarms again.
                if (revertState.value) {
                    recordGroupValue.value.remove(recordGroupValue.value.last())
                    uiViewModel.setRecordingUiState(RecordingUiState.Revert)
                    // Removing the final segment returns the UI to Idle. It does this by setting
                    // the record-reset flag to true and then back to false within this same click,
                    // and then dismissing the current view event.
                    if (recordGroupValue.value.size == 0) {
                        uiViewModel.setRecordReset(true)
                        uiViewModel.setRecordingUiState(RecordingUiState.Idle)
                        uiViewModel.setRecordReset(false)
                        uiViewModel.viewEventListener.value?.onEvent(
                            ViewEvent.Dismiss
                        )
                    } else {
                        if (recordGroupValue.value.size > 0)
                            // The current record value is moved back to the end of the segment
                            // that is now last.
                            uiViewModel.setCurrentRecordValue(recordGroupValue.value.last())
                    }
                }
                // This flips on every click while segments exist: an unarmed click arms the
                // revert, and an armed click disarms it after removing a segment.
                revertState.value = !revertState.value
            }
        }
    }

    private object AlwaysTrueFloatPredicate : (Float) -> Boolean {
        override fun invoke(value: Float): Boolean = true
    }
}
