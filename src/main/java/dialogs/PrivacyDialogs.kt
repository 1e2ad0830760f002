package dialogs

import android.content.Context
import androidx.annotation.StringRes
import app.dialog.MessageDialog
import app.gallery.listener.ToggleListener
import com.fenvaro.photos.gallery.simple.R

/** The confirmations of the private album and recycle bin pages; [action] runs on confirm. */
object PrivacyDialogs {

    /** Moving the selection out of the private album. */
    fun showAddDialog(context: Context, action: () -> Unit) {
        show(context, R.string.private_add_dialog_content, action)
    }

    /** Restoring the selection from the recycle bin. */
    fun showRemoveDialog(context: Context, action: () -> Unit) {
        show(context, R.string.private_remove_dialog_content, action)
    }

    private fun show(context: Context, @StringRes contentId: Int, action: () -> Unit) {
        MessageDialog(context).apply {
            setContentText(contentId)
            callback = object : ToggleListener {
                override fun onClose() {
                    action()
                }
            }
        }.show()
    }
}
