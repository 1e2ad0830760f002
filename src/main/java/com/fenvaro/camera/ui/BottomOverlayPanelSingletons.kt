/*
 * Holds shared composable content lambdas for icons, two dialogs' texts and button labels, the
 * local adorn delete dialog's buttons, and a pager page that draws nothing. Each lambda is a val
 * of one object, so it is built once and the same instance is handed to every caller that uses it
 * as a content slot. Confirm-style labels share one colour constant, dismiss labels another, and
 * dialog titles and messages a third.
 */
package com.fenvaro.camera.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.core.R
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerScope

/**
 * The opt-in is required because the empty page lambda at the end takes the experimental
 * PagerScope as its receiver.
 */
@OptIn(ExperimentalPagerApi::class)
object BottomOverlayPanelSingletons {
    // The local-adorns tab icon, centred in its constraint layout.
    val constraintLayoutContent: @Composable () -> Unit = {
        ConstraintLayout {
            // Two references are created, but only the first is constrained. The second is
            // discarded, so the image is the only constrained child.
            val (localRef, _) = createRefs()
            Image(
                painterResource(R.drawable.ic_local),
                contentDescription = "Local",
                modifier = Modifier.wrapContentSize().constrainAs(localRef) {
                    // Centring to the parent on both axes keeps the wrap-content image in the
                    // middle of whatever size the layout is given.
                    centerTo(parent)
                }
            )
        }
    }
    /**
     * Material Icon tints its painter with the current content colour by default, unlike the Image
     * lambdas here, which draw the drawable's own colours.
     */
    val cameraSwitchIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_camera_switch),
            contentDescription = "Camera Switch",
            modifier = Modifier.wrapContentSize()
        )

    }
    val noneIcon: @Composable () -> Unit = {
        Image(
            painterResource(R.drawable.ic_none),
            contentDescription = "None",
            modifier = Modifier.wrapContentSize()
        )

    }
    /**
     * The RowScope receiver lets this be passed where a button's row-scoped content slot is
     * expected. The first dialog's action uses the same colour as the delete label.
     */
    val textButtonLambda4: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.first_dialog_action), color = Color(
                4294857386
            ), fontSize = 15.sp
        )
    }
    /**
     * This is identical to the second dialog's dismiss label and uses the same colour as the
     * cancel label below.
     */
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
     * With maxLines set to 1, a long title stays on a single line and the rest is cut off.
     * SemiBold weight sets the title apart from the message, which uses the same colour and size.
     */
    val textLambda6: @Composable () -> Unit = {
        Text(
            stringResource(R.string.first_dialog_title),
            Modifier.wrapContentHeight(),
            Color(
                4279834905
            ),
            15.sp, maxLines = 1,
            style = TextStyle(
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        )

    }
    /**
     * TextDirection.Content takes the text direction from the message's own characters rather than
     * from the layout direction, so right-to-left translations lay out correctly.
     */
    val textLambda7: @Composable () -> Unit = {
        Text(
            stringResource(R.string.first_dialog_message),
            Modifier.wrapContentHeight(),
            Color(
                4279834905
            ),
            15.sp,
            style = TextStyle(
                textAlign = TextAlign.Center,
                textDirection = TextDirection.Content
            )
        )

    }
    /**
     * The second dialog mirrors the first: the same colours, size and styles, with only the string
     * resources differing.
     */
    val textButtonLambda9: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.second_dialog_action),
            color = Color(
                4294857386
            ),
            fontSize = 15.sp
        )
    }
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
    /**
     * Like the first title, this is limited to one line.
     */
    val textLambda11: @Composable () -> Unit = {
        Text(
            stringResource(R.string.second_dialog_title),
            Modifier.wrapContentHeight(),
            Color(
                4279834905
            ),
            15.sp, maxLines = 1,
            style = TextStyle(
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        )

    }
    val textLambda12: @Composable () -> Unit = {
        Text(
            stringResource(R.string.second_dialog_message),
            Modifier.wrapContentHeight(),
            Color(
                4279834905
            ),
            15.sp,
            style = TextStyle(
                textAlign = TextAlign.Center,
                textDirection = TextDirection.Content
            )
        )
    }
    // Labels of the local adorn delete dialog's two buttons.
    val deleteButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete), color = Color(4294857386), fontSize = 15.sp)
    }
    /**
     * This differs from the earlier dismiss labels only in its string resource.
     */
    val dismissButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel), color = Color(2149194266), fontSize = 15.sp)
    }
    // Page content that draws nothing.
    val pagerLambda8: @Composable PagerScope.(Int) -> Unit = { page ->

    }
}
