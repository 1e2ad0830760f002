/*
 * Themed message dialog whose constructor inflates a layout with title, content, confirm and
 * cancel views, using a dark or light theme chosen from ThemeManager. Title and content start
 * hidden and appear only once setTitle or setContentText supplies a string resource. Cancel simply
 * cancels the dialog. Confirm first runs onConfirm, which subclasses override and which by default
 * reports onClose to the optional callback, and then cancels.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import app.gallery.listener.ToggleListener
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.GallerySimpleLayouts
import com.fenvaro.photos.gallery.simple.GallerySimpleViewIds
import com.fenvaro.photos.gallery.simple.GalleryThemes

open class MessageDialog(
    context: Context,
    @StyleRes themeId: Int = 0
): BaseDialog(context, themeId) {

    protected val titleView: TextView
    private val contentView: TextView
    private val confirmView: TextView

    var callback: ToggleListener? = null

    /**
     * Open so subclasses can supply a different layout; it is called from init during
     * construction, so an override runs before the subclass's own fields are initialised and
     * should return a value that needs none of them.
     */
    @LayoutRes
    open fun getLayoutId(): Int {
        return GallerySimpleLayouts.messageDialog
    }

    init {
        val themeRes = if (ThemeManager.getInstance(context).isDarkMode()) {
            GalleryThemes.darkTheme
        } else {
            GalleryThemes.lightTheme
        }
        // Inflating through a clone of the dialog's inflater bound to this theme wrapper makes the
        // layout resolve its attributes from the chosen theme rather than from the dialog's own.
        val themeWrapper = ContextThemeWrapper(context, themeRes)
        val layoutInflater = layoutInflater
        val inflaterClone = layoutInflater.cloneInContext(themeWrapper)
        val view = inflaterClone.inflate(getLayoutId(), null)
        titleView = view.findViewById(GallerySimpleViewIds.title)
        contentView = view.findViewById(GallerySimpleViewIds.content)
        confirmView = view.findViewById(GallerySimpleViewIds.confirm)
        titleView.visibility = View.GONE
        contentView.visibility = View.GONE
        setContentView(view)

        view.findViewById<View>(GallerySimpleViewIds.cancel).setOnClickListener { cancel() }
        confirmView.setOnClickListener {
            onConfirm()
            cancel()
        }
    }

    override fun setTitle(@StringRes titleId: Int) {
        titleView.setText(titleId)
        if (titleView.visibility != View.VISIBLE) {
            titleView.visibility = View.VISIBLE
        }
    }

    fun setContentText(@StringRes textId: Int) {
        contentView.setText(textId)
        if (contentView.visibility != View.VISIBLE) {
            contentView.visibility = View.VISIBLE
        }
    }

    fun setConfirmText(@StringRes textId: Int) {
        confirmView.setText(textId)
    }

    open fun onConfirm() {
        callback?.onClose()
    }
}
