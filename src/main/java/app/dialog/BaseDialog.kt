/*
 * Base dialog that, each time it starts, centres its window and makes it a fixed dimension wide on
 * tablets or full width otherwise, with height wrapping the content.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StyleRes
import com.fenvaro.photos.gallery.simple.GallerySimpleDimens
import com.fenvaro.photos.gallery.simple.ext.isTablet

open class BaseDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes themeId: Int = 0
) : Dialog(context, themeId) {

    override fun onStart() {
        super.onStart()
        window?.setGravity(Gravity.CENTER)
        val width = if (context.isTablet()) context.resources.getDimensionPixelSize(
            GallerySimpleDimens.dialogWidth
        ) else ViewGroup.LayoutParams.MATCH_PARENT
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun show() {
        super.show()
        // Resource 0 removes the decor view's background, leaving only what the inflated layout
        // itself draws.
        window?.decorView?.setBackgroundResource(0)
    }
}
