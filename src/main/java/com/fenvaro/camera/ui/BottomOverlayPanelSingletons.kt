package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.A
import androidx.compose.foundation.layout.C
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Measurer
import androidx.constraintlayout.compose.designInfoProvider
import androidx.constraintlayout.compose.rememberConstraintLayoutMeasurePolicy
import com.fenvaro.camera.core.R
import com.google.accompanist.pager.PagerScope

/**
 * Each lambda is a single instance held by this object, so every call site passes the same
 * instance on each recomposition.
 */
object BottomOverlayPanelSingletons {
    // Constraint layout written out: the measurer, scope and state are remembered
    // and feed the measure policy; helpers changing during content triggers a refresh.
    val constraintLayoutContent: @Composable () -> Unit = {
        val measurer = remember { Measurer() }
        val scope = remember { ConstraintLayoutScope() }
        val remembered = remember { mutableStateOf(false) }
        val (measurePolicy, onHelpersChanged) = rememberConstraintLayoutMeasurePolicy(
            257, scope, remembered, measurer
        )
        MultiMeasureLayout(
            Modifier.semantics {
                // The measurer is published through semantics as design info for layout inspection
                // tools.
                designInfoProvider = measurer
            },
            {
                // The helper hash is read before reset so that any change made while rebuilding
                // the content below can be detected.
                val previousHelpersHashCode = scope.helpersHashCode
                // Reset clears the references and helpers from the previous pass, so createRefs
                // starts from an empty scope on every composition.
                scope.reset()
                val references = scope.createRefs()
                val localRef = references.component1()
                references.component2()
                val localModifier = with(scope) {
                    Modifier.C().constrainAs(localRef) {
                        // The image is centred horizontally and vertically within the parent
                        // layout.
                        centerTo(parent)
                    }
                }
                Image(
                    painterResource(R.drawable.ic_local),
                    contentDescription = "Local",
                    modifier = localModifier
                )
                // The callback runs only when the helper hash differs, so a recomposition that
                // leaves helpers unchanged does not trigger a refresh.
                if (scope.helpersHashCode != previousHelpersHashCode) {
                    onHelpersChanged.invoke()
                }
            },
            measurePolicy
        )

    }
    /**
     * Icon tints its painter with the current content colour by default, unlike the untinted Image
     * used for the other drawables.
     */
    val cameraSwitchIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_camera_switch),
            contentDescription = "Camera Switch",
            modifier = Modifier.C()
        )

    }
    val noneIcon: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.ic_none),
            contentDescription = "None",
            modifier = Modifier.C()
        )

    }
    val textButtonLambda4: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.first_dialog_action), color = Color(
                4294857386
            ), fontSize = 15.sp
        )
    }
    val textButtonLambda5: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.dialog_dismiss),
            color = Color(
                2149194266
            ),
            fontSize = 15.sp
        )
    }
    /**
     * The title is limited to one line, while the message below has no line limit.
     */
    val textLambda6: @Composable () -> Unit = {
        Text(
            stringResource(R.string.first_dialog_action),
            Modifier.A(),
            Color(
                4279834905
            ),
            15.sp, maxLines = 1,
            style = TextStyle(
                fontWeight = FontWeight.a(),
                textAlign = TextAlign.a()
            )
        )

    }
    val textLambda7: @Composable () -> Unit = {
        Text(
            stringResource(R.string.first_dialog_message),
            Modifier.A(),
            Color(
                4279834905
            ),
            15.sp,
            style = TextStyle(
                textAlign = TextAlign.a(),
                textDirection = TextDirection.d()
            )
        )

    }
    val textButtonLambda9: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.second_dialog_action),
            color = Color(
                4294857386
            ),
            fontSize = 15.sp
        )
    }
    /**
     * This repeats the dismiss label above as a separate instance, so editing one does not change
     * the other.
     */
    val textButtonLambda10: @Composable RowScope.() -> Unit =
        {
            Text(
                stringResource(R.string.dialog_dismiss),
                color = Color(
                    2149194266
                ),
                fontSize = 15.sp
            )
        }
    val textLambda11: @Composable () -> Unit = {
        Text(
            stringResource(R.string.second_dialog_title),
            Modifier.A(),
            Color(
                4279834905
            ),
            15.sp, maxLines = 1,
            style = TextStyle(
                fontWeight = FontWeight.a(),
                textAlign = TextAlign.a()
            )
        )

    }
    val textLambda12: @Composable () -> Unit = {
        Text(
            stringResource(R.string.second_dialog_message),
            Modifier.A(),
            Color(
                4279834905
            ),
            15.sp,
            style = TextStyle(
                textAlign = TextAlign.a(),
                textDirection = TextDirection.d()
            )
        )
    }
    // Page content that draws nothing.
    val pagerLambda8: @Composable PagerScope.(Int) -> Unit = { page ->

    }
}
