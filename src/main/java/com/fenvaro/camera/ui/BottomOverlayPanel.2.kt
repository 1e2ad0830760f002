package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import com.fenvaro.camera.fa.data.Adorn
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import com.fenvaro.camera.fa.ui.theme.CameraShapes
import java.util.ArrayList

/**
 * Asks for confirmation before local adorns are deleted.
 */
@Composable
fun LocalAdornDeleteDialog(
    onDeleteAdornClicked: () -> Unit = {},
    onDismissListener: () -> Unit = {}
) {
    // Forcing left-to-right keeps the confirm and dismiss buttons in the same order under
    // right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Confirming runs the delete callback first and then dismisses, so the dialog closes on
        // either button.
        AlertDialog(
            onDismissRequest = {
                onDismissListener()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeleteAdornClicked()
                        onDismissListener()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.Red
                    )
                ) {
                    Text(
                        text = stringResource(id = android.R.string.ok), style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            fontSize = 18.sp
                        )
                    )
                }
            },
            modifier = Modifier.wrapContentSize().background(Color(0x0FFFFFFF)),
            dismissButton = {
                TextButton(
                    onClick = {
                        onDismissListener()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Color.Blue
                    )
                ) {
                    Text(
                        text = stringResource(id = android.R.string.cancel), style = TextStyle(
                            fontWeight = FontWeight.Normal,
                            fontSize = 18.sp
                        )
                    )
                }
            },
            title = {
                Text(text = stringResource(id = android.R.string.dialog_alert_title))
            },
            text = {
            },
            shape = CameraShapes.medium,
            backgroundColor = Color.White
        )
    }

}

/**
 * Toggles the item in selectedAdornGroup on each tap and sends the updated group to the view
 * model.
 */
@Composable
fun LocalAdornDeleteItem(
    item: Adorn,
    uiViewModel: CameraUiViewModel,
    selectedAdornGroup: ArrayList<Adorn>
) {
    // Read during composition, before the click flips membership, so !isSelected below is this
    // item's new selection state.
    val isSelected = selectedAdornGroup.contains(item)
    IconButton(
        onClick = {
            if (selectedAdornGroup.contains(item)) {
                // The caller's list is changed in place. A plain ArrayList is not observed by
                // Compose, so the view model update is what reports the change.
                selectedAdornGroup.remove(item)
            } else {
                selectedAdornGroup.add(item)
            }
            uiViewModel.updateSelectedDeleteLocalAdorns(AdornSelectionState(selectedAdornGroup, !isSelected))
        },
        modifier = Modifier.width(adornItemWidth)
    ) {
        // Selection frame drawn behind the item
        if (isSelected){
            // The empty Row only draws the 50dp rounded border around the selected item.
            Row(
                modifier = Modifier.size(50.dp).border(2.dp, Color(0xFFFF4995), RoundedCornerShape(5.dp)),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ){

            }
        }
        ConstraintLayout {
            Text(text = item.toString())
        }
    }
}
