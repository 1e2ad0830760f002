/*
 * Shows one adornment as a 40 dp image loaded asynchronously from its icon URL. While the item is
 * not downloaded, a 13 dp badge is laid out against that image. The same placeholder drawable
 * covers loading, a failed load and a null URL. An item whose request UUID is null or empty gets a
 * download icon, and one with a non-empty UUID gets a white spinner instead.
 */
package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.fa.data.Adorn

@Composable
fun AdornItemContent(item: Adorn) {
    ConstraintLayout {
        // Both refs come from one createRefs call, and the badge's constraint object is built from
        // the image's ref.
        val (iconTopLeftBack, tagBottomRefRight) = createRefs()
        // The image's constraint block is empty, so it keeps the layout's default position and
        // serves only as the badge's anchor.
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(item.getIconUrl())
                    .crossfade(true)
                    .placeholder(CameraIcons.adornPlaceholder)
                    .error(CameraIcons.adornPlaceholder)
                    .fallback(CameraIcons.adornPlaceholder)
                    .build(),
                imageLoader = LocalImageLoader.current
            ),
            contentDescription = item.title,
            modifier = Modifier
                .size(40.dp)
                .constrainAs(iconTopLeftBack) {},
        )
        // A downloaded item shows the image alone, with no badge.
        if (!item.isDownloaded) {
            if (TextUtils.isEmpty(item.requestUUID)) {
                // remember keyed on the image ref keeps one constraint object across
                // recompositions and rebuilds it only when that ref changes.
                Image(
                    painter = painterResource(id = CameraIcons.downloadIcon),
                    contentDescription = "download icon",
                    modifier = Modifier
                        .size(13.dp)
                        .constrainAs(tagBottomRefRight,
                            remember(iconTopLeftBack) { IconCenterConstraint(iconTopLeftBack) })
                )
            } else {
                // The 2 dp stroke on a 13 dp box keeps the spinner the same size as the download
                // icon it replaces.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(13.dp)
                        .constrainAs(tagBottomRefRight,
                            remember(iconTopLeftBack) { IconCenterAnchorConstraint(iconTopLeftBack) }),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}
