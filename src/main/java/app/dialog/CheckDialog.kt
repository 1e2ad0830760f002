/*
 * Confirmation dialog built on MessageDialog with its own layout holding a checkbox. The
 * checkbox's state is tracked in checked and passed to the callback's onEnabledChanged when the
 * user confirms, instead of the base onClose. The showCheck flag picks which title and message
 * resources are shown and whether the checkbox is visible.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.fenvaro.photos.gallery.simple.GallerySimpleLayouts
import com.fenvaro.photos.gallery.simple.GallerySimpleViewIds
import com.fenvaro.photos.gallery.simple.ResourceStrings

class CheckDialog(
    private val showCheck: Boolean,
    context: Context,
    @StyleRes themeId: Int = 0
) : MessageDialog(context, themeId) {
    private var checkBox: CheckBox? = null
    private var checked = true

    @LayoutRes
    override fun getLayoutId(): Int {
        return GallerySimpleLayouts.checkDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(
            if (showCheck)
                ResourceStrings.checkTitle
            else ResourceStrings.title
        )
        setContentText(
            if (showCheck)
                ResourceStrings.checkMessage
            else ResourceStrings.checkTitle
        )

        checkBox?.visibility =
            if (showCheck) View.VISIBLE else View.GONE
    }

    /**
     * Reached from MessageDialog's init with the inflated layout; the checkbox found there is
     * wired so that checked follows the user's ticks.
     */
    override fun setContentView(view: View) {
        checkBox = view.findViewById(GallerySimpleViewIds.checkBox)
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            checked = isChecked
        }
        super.setContentView(view)
    }

    override fun onConfirm() {
        callback?.onEnabledChanged(checked)
    }
}
