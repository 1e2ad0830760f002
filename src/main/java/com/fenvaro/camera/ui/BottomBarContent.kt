package com.fenvaro.camera.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.v0_2
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.constraintlayout.compose.l_2
import androidx.lifecycle.LiveData
import com.fenvaro.camera.core.RecordState
import com.fenvaro.camera.fa.prefs.WrapPreferenceDataStore
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.lib.cameracompat.MediaViewModel

/**
 * Content of the bottom bar's constraint layout: places the shutter and the
 * buttons shown for the current recording state.
 */
class BottomBarContent(
    private val scope: l_2,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val mediaViewModel: MediaViewModel,
    private val bottomState: BottomState,
    private val transitionData: ShutterFoilState,
    private val recordingUiState: State<RecordState>,
    private val onBottomStateChanged: (BottomState) -> Unit,
    private val dirty: Int,
    private val recordGroupValue: v0_2<*>,
    private val revertState: v0_2<*>,
    private val prefsDataStore: WrapPreferenceDataStore,
    private val outerComposer: Composer,
    private val countDownTimerState: State<*>,
    private val uiViewModel: CameraUiViewModel,
    private val camFinderTransState: State<*>,
    private val recordCodecStates: State<*>,
    private val shutterMode: State<*>,
    private val recordingTime: State<*>,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changedFlags: Int) {
        // Skips only when changedFlags masked with 0xb equals 2 and the composer allows skipping.
        // Otherwise the whole layout is emitted again.
        if ((changedFlags and 0xb xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Compared after the layout to report changed helpers.
            val startId = scope.b()
            // The id is read before scope.c(), so the check at the end catches any change made
            // during this pass.
            scope.c()
            val l = scope

            // Builds this group's flags from the outer changed value. If the low bits are unset,
            // the scope decides them: 4 if it changed, 2 if not.
            val i2 = changed shr 3 and 0x70 or 8
            if (((if ((i2 and 0xe) == 0) i2 or (if (composer.changed(l)) 4 else 2) else i2) and 0x5b) == 18 &&
                composer.skipping
            ) {
                composer.skipToGroupEnd()
            } else {
                // Refs come out in a fixed order, and each name below is tied to its position.
                // Reordering these calls moves elements to other constraints.
                val refs = l.f()
                val top = refs.a()
                val bottom = refs.b()
                val start = refs.c()
                val end = refs.d()
                val center = refs.e()
                val shutter = refs.f()
                val sticker = refs.g()

                val noColor = androidx.compose.ui.graphics.b0_2.b.a()

                // Latest media, observed as state.
                val data: LiveData<Uri> = mediaViewModel.recentlyMedia
                // Read through the composer, so a new Uri recomposes this content. The type is
                // Uri?, so consumers must accept null.
                val latestMedia: State<Uri?> = androidx.compose.runtime.livedata.b_2.a(
                    data,
                    composer,
                    8,
                )

                // 32dp when bottomState == Main, else 0.
                val k1: Float = when (bottomState) {
                    // For example, Main gives 32dp and Paused gives 0dp. The value reaches the
                    // idle content as k1.
                    BottomState.Main -> s0.h_2.k(32)
                    else -> s0.h_2.k(0)
                }

                // Idle only.
                composer.startReplaceableGroup(-47247039)
                // Each conditional sits in its own group so slot positions stay stable when the
                // recording state moves between branches.
                if (readRecordingUiState(recordingUiState) == RecordState.Idle) {
                    val block2 = androidx.compose.runtime.internal.c_2.b(
                        composer,
                        -418459937,
                        true,
                        BottomBarConstraintContent(l, transitionData, end, center, top, countDownTimerState, uiViewModel, latestMedia, k1),
                    )
                    ProvideImageLoader(block2, composer, 6)
                }
                composer.endReplaceableGroup()

                // Any state but Recording.
                composer.startReplaceableGroup(-47245102)
                // Shown in Idle, Paused and Revert, hidden only while Recording.
                if (readRecordingUiState(recordingUiState) != RecordState.Recording) {
                    val c1 = Modifier
                    val transitionModifier = androidx.compose.ui.draw.a_2.a(
                        androidx.compose.foundation.layout.n0_2.s(c1, transitionData.buttonSize),
                        transitionData.alpha,
                    )

                    // Constraint remembered per recording state and the refs it uses.
                    val os = arrayOf<Any?>(recordingUiState, sticker, end, top)
                    composer.startReplaceableGroup(-568225417)
                    // The constraint is rebuilt when any of the four keys changes, or on first
                    // composition when the slot holds Empty.
                    var z = false
                    for (i3 in 0 until 4) {
                        z = z or composer.changed(os[i3])
                    }
                    var o1 = composer.rememberedValue()
                    if (z || o1 == Composer.Empty) {
                        o1 = ShutterBtnConstraints(sticker, end, top, recordingUiState)
                        composer.updateRememberedValue(o1)
                    }
                    composer.endReplaceableGroup()
                    val modifier = scope.d(transitionModifier, center, o1 as (androidx.constraintlayout.compose.e_2) -> Unit)
                    // Disabled while the countdown state reads true.
                    val enabled = !readBoolStateB(countDownTimerState)

                    composer.startReplaceableGroup(1157296644)
                    // Keyed only on the callback, so a new onBottomStateChanged replaces the
                    // remembered action.
                    val z2 = composer.changed(onBottomStateChanged)
                    var o2 = composer.rememberedValue()
                    if (z2 || o2 == Composer.Empty) {
                        o2 = NoOpStateConsumerHolder(onBottomStateChanged)
                        composer.updateRememberedValue(o2)
                    }
                    composer.endReplaceableGroup()
                    androidx.compose.material.j0_2.a(
                        o2 as () -> Unit,
                        modifier,
                        enabled,
                        null,
                        androidx.compose.runtime.internal.c_2.b(
                            composer,
                            -827920730,
                            true,
                            StateSwitchIconContent(noColor, camFinderTransState),
                        ),
                        composer,
                        24576,
                        8,
                    )
                }
                composer.endReplaceableGroup()

                // Paused/Revert only.
                composer.startReplaceableGroup(-47243284)
                if (readRecordingUiState(recordingUiState) == RecordState.Paused ||
                    readRecordingUiState(recordingUiState) == RecordState.Revert
                ) {
                    val c1 = Modifier
                    val transitionModifier = androidx.compose.ui.draw.a_2.a(
                        androidx.compose.foundation.layout.n0_2.s(c1, transitionData.buttonSize),
                        transitionData.alpha,
                    )

                    composer.startReplaceableGroup(511388516)
                    // Rebuilt only when center or top changes.
                    val z3 = composer.changed(center) or composer.changed(top)
                    var o3 = composer.rememberedValue()
                    if (z3 || o3 == Composer.Empty) {
                        o3 = RevertPosition(center, top)
                        composer.updateRememberedValue(o3)
                    }
                    composer.endReplaceableGroup()
                    val modifier2 = scope.d(transitionModifier, sticker, o3 as (androidx.constraintlayout.compose.e_2) -> Unit)
                    // Enabled by recordCodecStates here, not by the countdown state used in the
                    // Idle branches.
                    val enabled2 = readBooleanState(recordCodecStates)

                    // The click action is created again on every composition. It is not
                    // remembered.
                    androidx.compose.material.j0_2.a(
                        RevertClickAction(recordGroupValue, revertState, uiViewModel),
                        modifier2,
                        enabled2,
                        null,
                        androidx.compose.runtime.internal.c_2.b(
                            composer,
                            -776877115,
                            true,
                            RevertIcon(revertState, noColor, camFinderTransState),
                        ),
                        composer,
                        24576,
                        8,
                    )
                }
                composer.endReplaceableGroup()

                // Shutter button, clickable with a no-op action.
                val c1 = Modifier
                // The click handler is NoOpAction2, so taps on this modifier have no effect of
                // their own.
                val aCopy = androidx.compose.foundation.k_2.e(
                    c1,
                    false,
                    null,
                    null,
                    NoOpAction2,
                    6,
                    null,
                )
                // Bottom padding: 15dp in every state.
                val k2: Float = when (bottomState) {
                    BottomState.Main -> s0.h_2.k(15)
                    else -> s0.h_2.k(15)
                }

                val shutterModifier = scope.d(
                    androidx.compose.foundation.layout.n0_2.s(
                        androidx.compose.foundation.layout.c0_2.m(aCopy, 0.0f, 0.0f, 0.0f, k2, 7, null),
                        transitionData.shutterSize,
                    ),
                    top,
                    ConstrainLayoutAnchors,
                )
                // Each state is read once into a local before the call, so ShutterBtn gets one
                // consistent snapshot.
                val m0 = readShutterMode(shutterMode)
                val bs = bottomState
                val rgv = recordGroupValue
                val rs2 = revertState
                val y1 = readRecordingTime(recordingTime)
                val ds = prefsDataStore
                val onChanged = onBottomStateChanged
                val int5 = dirty
                // The shifts move bits of dirty into ShutterBtn's parameter slots. For example,
                // dirty bit 0x10 shl 3 becomes 0x80, which is inside mask 0x380. These shifts must
                // change if parameters are reordered.
                ShutterBtn(
                    shutterModifier,
                    m0,
                    bs,
                    rgv,
                    rs2,
                    y1,
                    ds,
                    onChanged,
                    composer,
                    0x200000 or
                        (int5 shl 3 and 0x380) or
                        (int5 shr 3 and 0x1c00) or
                        (int5 shl 15 and 0x1c00000),
                    0,
                )

                // Idle only.
                composer.startReplaceableGroup(-47239240)
                if (readRecordingUiState(recordingUiState) == RecordState.Idle) {
                    val transitionModifier = androidx.compose.ui.draw.a_2.a(
                        androidx.compose.foundation.layout.n0_2.s(c1, transitionData.buttonSize),
                        transitionData.alpha,
                    )

                    composer.startReplaceableGroup(511388516)
                    // Keyed on top and start, while the action below is keyed only on the
                    // callback.
                    val z3 = composer.changed(top) or composer.changed(start)
                    var o3 = composer.rememberedValue()
                    if (z3 || o3 == Composer.Empty) {
                        o3 = ConstrainToParentPair(top, start)
                        composer.updateRememberedValue(o3)
                    }
                    composer.endReplaceableGroup()
                    val modifier2 = scope.d(transitionModifier, bottom, o3 as (androidx.constraintlayout.compose.e_2) -> Unit)
                    val enabled2 = !readBoolStateB(countDownTimerState)

                    composer.startReplaceableGroup(1157296644)
                    val z2 = composer.changed(onBottomStateChanged)
                    var o2 = composer.rememberedValue()
                    if (z2 || o2 == Composer.Empty) {
                        o2 = ShutterFilterConstraints(onBottomStateChanged)
                        composer.updateRememberedValue(o2)
                    }
                    composer.endReplaceableGroup()
                    androidx.compose.material.j0_2.a(
                        o2 as () -> Unit,
                        modifier2,
                        enabled2,
                        null,
                        androidx.compose.runtime.internal.c_2.b(
                            composer,
                            -725833500,
                            true,
                            BeautyIconContent(noColor, camFinderTransState),
                        ),
                        composer,
                        24576,
                        8,
                    )
                }
                composer.endReplaceableGroup()

                // Paused/Revert only.
                composer.startReplaceableGroup(-47237732)
                if (readRecordingUiState(recordingUiState) == RecordState.Paused ||
                    readRecordingUiState(recordingUiState) == RecordState.Revert
                ) {
                    val context: Context = composer.consume(LocalContext)
                    val transitionModifier = androidx.compose.ui.draw.a_2.a(
                        androidx.compose.foundation.layout.n0_2.s(c1, transitionData.buttonSize),
                        transitionData.alpha,
                    )

                    composer.startReplaceableGroup(511388516)
                    val z3 = composer.changed(top) or composer.changed(start)
                    var o3 = composer.rememberedValue()
                    if (z3 || o3 == Composer.Empty) {
                        o3 = FilterShutterConstraints(top, start)
                        composer.updateRememberedValue(o3)
                    }
                    composer.endReplaceableGroup()
                    val modifier2 = scope.d(transitionModifier, shutter, o3 as (androidx.constraintlayout.compose.e_2) -> Unit)
                    // Like the other Paused/Revert button, enabled by recordCodecStates.
                    val enabled2 = readBooleanState(recordCodecStates)

                    androidx.compose.material.j0_2.a(
                        ResetRecordingAction(recordGroupValue, uiViewModel),
                        modifier2,
                        enabled2,
                        null,
                        androidx.compose.runtime.internal.c_2.b(
                            composer,
                            -674789885,
                            true,
                            CameraSwitchIconContent(camFinderTransState),
                        ),
                        composer,
                        24576,
                        8,
                    )
                }
                composer.endReplaceableGroup()

                // Any state but Recording.
                outerComposer.startReplaceableGroup(1878387191)
                // This group opens and closes on outerComposer while its contents use composer.
                // Both calls must stay on the same composer so the groups balance.
                if (readRecordingUiState(recordingUiState) != RecordState.Recording) {
                    val transitionModifier = androidx.compose.ui.draw.a_2.a(
                        androidx.compose.foundation.layout.n0_2.s(c1, transitionData.buttonSize),
                        transitionData.alpha,
                    )

                    // Constraint remembered per recording state and the refs it uses.
                    val os = arrayOf<Any?>(recordingUiState, shutter, bottom, top)
                    composer.startReplaceableGroup(-568225417)
                    var z = false
                    for (i4 in 0 until 4) {
                        z = z or composer.changed(os[i4])
                    }
                    var o1 = composer.rememberedValue()
                    if (z || o1 == Composer.Empty) {
                        // Same keying as the shutter-side constraint, with shutter and bottom in
                        // place of sticker and end.
                        o1 = VideoStopConstraints(shutter, bottom, top, recordingUiState)
                        composer.updateRememberedValue(o1)
                    }
                    composer.endReplaceableGroup()
                    val modifier3 = scope.d(transitionModifier, start, o1 as (androidx.constraintlayout.compose.e_2) -> Unit)
                    val enabled3 = !readBoolStateB(countDownTimerState)

                    composer.startReplaceableGroup(1157296644)
                    val z2 = composer.changed(onBottomStateChanged)
                    var o2 = composer.rememberedValue()
                    if (z2 || o2 == Composer.Empty) {
                        o2 = FilterTabSelector(onBottomStateChanged)
                        composer.updateRememberedValue(o2)
                    }
                    composer.endReplaceableGroup()
                    androidx.compose.material.j0_2.a(
                        o2 as () -> Unit,
                        modifier3,
                        enabled3,
                        null,
                        androidx.compose.runtime.internal.c_2.b(
                            composer,
                            -623746270,
                            true,
                            CameraSwitchIcon(noColor, camFinderTransState),
                        ),
                        composer,
                        24576,
                        8,
                    )
                }
                outerComposer.endReplaceableGroup()
            }

            // Runs even when the inner block was skipped. onHelpersChanged fires only if the id
            // differs from startId.
            if (scope.b() != startId) {
                onHelpersChanged()
            }
        }
    }
}
