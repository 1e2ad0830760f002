package privacy

import android.content.Context
import app.dialog.MessageDialog
import app.settings.HomeSettings
import com.fenvaro.photos.gallery.simple.R

/** Tells once where the private album keeps its files (Android 11 and later). */
class PrivateModeDialog(context: Context) : MessageDialog(context) {
    init {
        setTitle(R.string.private_mode_dialog_title)
        setContentText(R.string.private_mode_dialog_content)
    }

    override fun show() {
        super.show()
        HomeSettings.getInstance(context).setPrivateDialogShown(true)
    }
}
