package com.fenvaro.camera.ui

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope
import coil.compose.LocalImageLoader
import coil.compose.rememberImagePainter
import coil.request.ImageRequest
import com.fenvaro.camera.core.CameraIcons
import com.fenvaro.camera.fa.data.Adorn

/**
 * Content of one adorn tile: a 40dp icon and, while the item is not downloaded, a 13dp badge
 * placed by its own constraint.
 */
class AdornItemContent(
    private val scope: ConstraintLayoutScope,
    private val changed: Int,
    private val onHelpersChanged: () -> Unit,
    private val item: Adorn
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, flags: Int) {
        // Skips the whole body only when the change flags show nothing new and the composer allows
        // skipping.
        if ((flags and 11) == 2 && composer.skipping)
            composer.skipToGroupEnd()
        else {
            // The helpers hash is read before reset so a change made during this pass can be
            // detected afterwards.
            val helperVersion = scope.helpersHashCode
            scope.reset()
            // Shifted flags with bit 8 always set, e.g. changed = 256 gives (32 and 112) or 8 =
            // 40.
            val contentFlags = changed shr 3 and 112 or 8
            val dirty = if ((contentFlags and 14) == 0)
                contentFlags or (if (composer.changed(scope)) 4 else 2)
            else
                contentFlags
            if ((dirty and 91) == 18 && composer.skipping)
                composer.skipToGroupEnd()
            else with(scope) {
                val (iconTopLeftBack, tagBottomRefRight) = createRefs()
                // One placeholder serves as loading, error and fallback image, so the tile is
                // never blank, even when iconUrl is null.
                Image(
                    painter = rememberImagePainter(
                        request = ImageRequest.Builder(LocalContext.current)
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
                        .constrainAs(iconTopLeftBack) {

                        },
                )
                // TextUtils.isEmpty treats null as empty, so a null or empty requestUUID shows the
                // download icon and any other value shows the progress indicator.
                if (!item.isDownloaded) {
                    if (TextUtils.isEmpty(item.requestUUID)) {
                        // The constraint object is remembered per iconTopLeftBack and rebuilt only
                        // when that reference changes.
                        Image(
                            painter = painterResource(id = CameraIcons.downloadIcon),
                            contentDescription = "download icon",
                            modifier = Modifier
                                .size(13.dp)
                                .constrainAs(tagBottomRefRight,
                                    remember(iconTopLeftBack) { IconCenterConstraint(iconTopLeftBack) })
                        )
                    } else {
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
            // Notifies the caller only when helpersHashCode differs from the value read before
            // reset.
            if (scope.helpersHashCode != helperVersion)
                onHelpersChanged()
        }
    }
}
