package com.fenvaro.camera.ui

import android.view.TextureView
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.m
import androidx.compose.runtime.Composer
import androidx.compose.runtime.v0_2
import androidx.compose.ui.Modifier
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.ui.viewevent.ViewEvent
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel

/**
 * 约束布局的Lambda类。
 */
class CameraScreenContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val screenWidthValue: Int,
    private val screenHeightValue: Int,
    private val startView: v0_2,
    private val stListener: TextureView.SurfaceTextureListener,
    private val dirty: Int,
    private val prefsDataStore: WrapPreferenceDataStore,
    private val takePhotoShotModeState: v0_2,
    private val onFlashCoverStateClicked: (Any?) -> Unit,
    private val focusState: FocusState2,
    private val bottomState: BottomState,
    private val onBottomStateChanged: (BottomState) -> Unit,
    private val cameraUiVM: CameraUiViewModel,
) : (Composer, Int) -> Unit {

    /**
     * The unchecked casts turn remembered values back into constraint lambdas.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changedFlags: Int) {
        // The body runs unless the bits under 0x0b equal 0x02 and the composer is skipping.
        if (changedFlags and 0x0b xor 0x02 != 0 || !composer.skipping) {
            // 记录当前辅助线哈希值并重置作用域，组合完成后若哈希变化则回调
            val code = scope.helpersHashCode
            scope.reset()
            // For example, changed = 0x80 gives (0x10 and 0x70) or 8 = 0x18.
            var scopeChanged = changed shr 3 and 0x70 or 8
            if (scopeChanged and 0x0e == 0) {
                scopeChanged = scopeChanged or (if (composer.changed(scope)) 4 else 2)
            }
            if (scopeChanged and 0x5b == 18 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                with(scope) {
                    // The references come from the freshly reset scope, and all constraints below
                    // refer to them.
                    val w = createRefs()
                    val start = w.a()
                    val top = w.b()
                    val end = w.c()
                    val bottom = w.d()

                    // Flags shift dirty left by 3, keep bits 0x70 and 0x380, and always add
                    // 0x8c00. For example, dirty = 0x10 gives 0x8c80.
                    ViewFinderAndroidView(
                        modifier = Modifier.m()
                            .animateContentSize { _, _ -> }
                            .constrainAs(start) { },
                        screenWidthValue, screenHeightValue, startView, stListener, composer,
                        (dirty shl 3 and 0x70) or 0x8c00 or (dirty shl 3 and 0x380)
                    )

                    // 以 start 为键缓存约束 lambda
                    composer.startReplaceableGroup(1157296644)
                    // The lambda is rebuilt only when start changed or nothing is remembered yet.
                    // Otherwise the stored instance is reused.
                    val topKeyChanged = composer.changed(start)
                    var topBlock: Any? = composer.rememberedValue()
                    if (topKeyChanged || topBlock == Composer.Empty) {
                        topBlock = { e: ConstrainScope -> e.d(start) }
                        composer.updateRememberedValue(topBlock)
                    }
                    composer.endReplaceableGroup()
                    ViewFinderGuideline(
                        Modifier.constrainAs(top, topBlock as (ConstrainScope) -> Unit),
                        prefsDataStore, composer, 64
                    )

                    // This uses the same keyed caching as for top, here for end.
                    composer.startReplaceableGroup(1157296644)
                    val endKeyChanged = composer.changed(start)
                    var endBlock: Any? = composer.rememberedValue()
                    if (endKeyChanged || endBlock == Composer.Empty) {
                        endBlock = { e: ConstrainScope -> e.d(start) }
                        composer.updateRememberedValue(endBlock)
                    }
                    composer.endReplaceableGroup()
                    selectedViewFinderCountDownTimeView(
                        Modifier.constrainAs(end, endBlock as (ConstrainScope) -> Unit),
                        takePhotoShotModeState, prefsDataStore, onFlashCoverStateClicked, composer, 512, 0
                    )

                    // This uses the same keyed caching, but bottom uses e.f(start) instead of
                    // e.d(start).
                    composer.startReplaceableGroup(1157296644)
                    val bottomKeyChanged = composer.changed(start)
                    var bottomBlock: Any? = composer.rememberedValue()
                    if (bottomKeyChanged || bottomBlock == Composer.Empty) {
                        bottomBlock = { e: ConstrainScope -> e.f(start) }
                        composer.updateRememberedValue(bottomBlock)
                    }
                    composer.endReplaceableGroup()
                    // Outside BottomState.Main, a tap only switches back to Main and is not sent
                    // as a focus tap. On Main, it is dropped when viewEvent holds null.
                    FocusUiAndBrightSliderView(
                        Modifier.constrainAs(bottom, bottomBlock as (ConstrainScope) -> Unit),
                        focusState, { offset ->
                            if (bottomState != BottomState.Main) {
                                onBottomStateChanged(BottomState.Main)
                            } else {
                                cameraUiVM.viewEvent.value?.handle(ViewEvent.OnTouchFocusSingleTap(offset))
                            }
                        }, composer, 64, 0
                    )

                    composer.startReplaceableGroup(1157296644)
                    val sliderKeyChanged = composer.changed(start)
                    var sliderBlock: Any? = composer.rememberedValue()
                    if (sliderKeyChanged || sliderBlock == Composer.Empty) {
                        sliderBlock = { e: ConstrainScope -> e.f(start) }
                        composer.updateRememberedValue(sliderBlock)
                    }
                    composer.endReplaceableGroup()
                    // The slider uses a fifth reference, w.e(), not one of the four named above.
                    brightSliderView(
                        Modifier.constrainAs(w.e(), sliderBlock as (ConstrainScope) -> Unit),
                        composer, 0
                    )
                }
            }
            // The callback fires only when this composition changed the helpers hash recorded
            // before reset.
            if (scope.helpersHashCode != code) {
                onHelpersChanged()
            }
        } else {
            // Nothing relevant changed and the composer allows skipping, so the whole group is
            // skipped.
            composer.skipToGroupEnd()
        }
    }
}
