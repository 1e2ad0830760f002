package com.fenvaro.camera.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Shared composable lambda instances used by the camera UI.
object ComposableSingletons2 {
    /**
     * Held in an object so each lambda is built once and the same instance reaches every caller,
     * which can then treat the content as unchanged. The key also serves as the trace key below,
     * and false marks the instance as untracked. The body is skipped only when the changed bits
     * under mask 0b1011 read exactly 0b0010 and the composer is skipping, so a set bit 0 or bit 3
     * always makes it run.
     */
    val lambda1 = composableLambdaInstance(
        -2012184967,
        false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0x0000000b) == 2 && composer.skipping)) {
            // A span is opened only while a trace is being recorded. The label is the text shown
            // for this span.
            if (isTraceInProgress()) {
                traceEventStart(
                    -2012184967,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-1.<anonymous> (CameraUi.kt:146)"
                )
            }
            // Passing 0 as changed gives the callee no change information, so it decides for
            // itself whether to skip.
            topMenuBar(composer, 0)
            // Closes the span opened above under the same check, keeping start and end paired.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skipped group must still be stepped over, or the composer's position would fall
            // out of step with the content it recorded earlier.
            composer.skipToGroupEnd()
        }
    }
    /**
     * Same skip and trace pattern as lambda1, wrapping CoverLayer.
     */
    val lambda2 = composableLambdaInstance(
        2017213465, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2017213465,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-2.<anonymous> (CameraUi.kt:227)"
                )
            }
            CoverLayer(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    /**
     * Same pattern again, wrapping ClickLayer.
     */
    val lambda3 = composableLambdaInstance(
        1583249784, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1583249784,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-3.<anonymous> (CameraUi.kt:230)"
                )
            }
            ClickLayer(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    /**
     * Same pattern, wrapping bottomOverlayPanel.
     */
    val lambda4 = composableLambdaInstance(
        1149286103, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1149286103,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-4.<anonymous> (CameraUi.kt:233)"
                )
            }
            bottomOverlayPanel(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    /**
     * Emits no content. When run, it only records a trace span with nothing inside, and lambda6 to
     * lambda10 and lambda12 to lambda17 behave the same way.
     */
    val lambda5 = composableLambdaInstance(
        1007041812, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1007041812,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-5.<anonymous> (CameraUi.kt:482)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda6 = composableLambdaInstance(
        1974745246, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1974745246,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-6.<anonymous> (CameraUi.kt:484)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda7 = composableLambdaInstance(
        751786693, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    751786693,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-7.<anonymous> (CameraUi.kt:485)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda8 = composableLambdaInstance(
        1519415641, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1519415641,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-8.<anonymous> (CameraUi.kt:486)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda9 = composableLambdaInstance(
        -1810789078, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1810789078,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-9.<anonymous> (CameraUi.kt:487)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda10 = composableLambdaInstance(
        -1280964732, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1280964732,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-10.<anonymous> (CameraUi.kt:488)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    /**
     * Also takes an Int, so a different mask applies: 0b01010001 tests bits 0, 4 and 6. The body
     * is skipped only when those read 0b00010000 and the composer is skipping. The Int itself is
     * never read.
     */
    val lambda11 =
        composableLambdaInstance(
            -577332443,
            false
        ) { it: Int, composer: Composer, changed: Int ->
            if (!((changed and 0b01010001) == 0b00010000 && composer.skipping)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -577332443,
                        changed,
                        -1,
                        "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-11.<anonymous> (CameraUi.kt:489)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    val lambda12 = composableLambdaInstance(
        1183826270, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1183826270,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-12.<anonymous> (CameraUi.kt:499)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda13 = composableLambdaInstance(
        179400040, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    179400040,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-13.<anonymous> (CameraUi.kt:501)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda14 = composableLambdaInstance(
        1685984847, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1685984847,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-14.<anonymous> (CameraUi.kt:502)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda15 = composableLambdaInstance(
        -609161757, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -609161757,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-15.<anonymous> (CameraUi.kt:503)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda16 = composableLambdaInstance(
        443152334, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    443152334,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-16.<anonymous> (CameraUi.kt:504)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    val lambda17 = composableLambdaInstance(
        -1465374476, false
    ) { composer: Composer, changed: Int ->
        if (!((changed and 0b1011) == 0b0010 && composer.skipping)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1465374476,
                    changed,
                    -1,
                    "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-17.<anonymous> (CameraUi.kt:505)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
    /**
     * Same shape as lambda11, with the same mask, an unread Int and no content.
     */
    val lambda18 =
        composableLambdaInstance(
            -1993634129,
            false
        ) { it: Int, composer: Composer, changed: Int ->
            if (!((changed and 0b01010001) == 0b00010000 && composer.skipping)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1993634129,
                        changed,
                        -1,
                        "com.fenvaro.camera.fa.ui.ComposableSingletons\$CameraUiKt.lambda-18.<anonymous> (CameraUi.kt:506)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
}
