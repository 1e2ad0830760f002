package com.fenvaro.camera.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.fenvaro.camera.core.R
import com.fenvaro.camera.fa.ui.theme.CameraShapes
import com.fenvaro.camera.adorn.viewmodel.BeautyParamsViewModel

/**
 * Visibility is left to the caller: every exit path calls onDismissListener, which must remove
 * this dialog from composition. With the default empty lambda, the dialog never closes.
 */
@Composable
fun BeautyShowRecoverDialog(beautyVM: BeautyParamsViewModel, onDismissListener: () -> Unit = {}) {

    // Back press or an outside tap goes through onDismissRequest and, like cancel, leaves the
    // beauty parameters unchanged. Only confirm calls reset().
    AlertDialog(
        modifier = Modifier
            .wrapContentSize()
            .background(Color(0x0fffffff)),
        shape = CameraShapes.large,
        backgroundColor = Color.White,
        onDismissRequest = { onDismissListener() },
        confirmButton = {
            TextButton(onClick = {
                beautyVM.reset()
                onDismissListener()
            }) {
                Text(stringResource(id = R.string.gc_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismissListener() }) {
                Text(stringResource(id = R.string.gc_cancel))
            }
        },
        title = {
            Text(stringResource(id = R.string.gc_tip))
        },
        text = {
            Text(stringResource(id = R.string.gc_beauty__recover_desc))
        }
    )
}
