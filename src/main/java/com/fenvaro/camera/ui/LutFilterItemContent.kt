/*
 * Lays out a filter thumbnail loaded asynchronously from its icon path and sized by
 * CameraDimens.filterItemSize. While the filter is not downloaded, a 13 dp badge is pinned to the
 * thumbnail's bottom-end corner. The badge is either a white spinner or a download icon, chosen
 * from isRemoted and requestUUID. The thumbnail's ref anchors the badge through
 * ActionIconConstrainer or DownloadIconConstrainer, and both align end and bottom edges.
 */
package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fenvaro.camera.core.R
import com.fenvaro.photos.selrolia.LutFilter

/**
 * A LUT filter's thumbnail with its top corners rounded, and a badge while it is not downloaded.
 */
@Composable
fun LutFilterItemContent(cornerSize: Dp, itemInlined: LutFilter) {
    ConstraintLayout {
        // start2 is the thumbnail's ref and end2 the badge's, and only one badge branch composes,
        // so end2 is constrained once.
        val (start2, end2) = createRefs()
        // Only the top corners use cornerSize and the bottom ones stay square, while
        // EmptyConstrainer leaves the thumbnail at the default position.
        Image(
            rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current).data(itemInlined.iconPath).build(),
                LocalImageLoader.current
            ),
            itemInlined.name,
            Modifier
                .clip(RoundedCornerShape(cornerSize, cornerSize, 0.dp, 0.dp))
                .size(CameraDimens.filterItemSize)
                .constrainAs(start2, EmptyConstrainer)
        )
        // A downloaded filter shows the bare thumbnail without any badge.
        if (!itemInlined.isDownloaded) {
            // Local filters, and remote ones with a request UUID, get the progress badge;
            // remote filters whose UUID is null or empty get the download icon.
            if (!itemInlined.isRemoted || !TextUtils.isEmpty(itemInlined.requestUUID)) {
                // Example: isRemoted false gives this spinner even with an empty UUID, while
                // isRemoted true with a null UUID falls to the icon. remember keyed on start2
                // reuses the constrainer.
                CircularProgressIndicator(
                    Modifier.size(13.dp).constrainAs(end2, remember(start2) { ActionIconConstrainer(start2) }),
                    Color.White,
                    2.dp
                )
            } else {
                // This drawable comes from the core module's R resources, unlike AdornItemContent,
                // which takes its icon from CameraIcons.
                Image(
                    painterResource(R.drawable.ic_download),
                    "download icon",
                    Modifier.size(13.dp).constrainAs(end2, remember(start2) { DownloadIconConstrainer(start2) })
                )
            }
        }
    }
}
