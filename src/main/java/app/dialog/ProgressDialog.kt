/*
 * Shows a themed dialog that the user can't dismiss, with a title, a progress bar and a count text
 * that callers update while work runs. The constructor binds the three views, and onStart resizes
 * the window each time the dialog starts.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import app.gallery.util.DisplayUtils
import app.util.ThemeManager
import com.fenvaro.photos.gallery.simple.R

class ProgressDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    BaseDialog(context, themeResId) {
    private val countView: AppCompatTextView
    private val progressBar: ProgressBar
    private val titleView: AppCompatTextView

    init {
        // Neither a touch outside nor the back key closes it, so the caller must dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        @StyleRes val theme =
            if (ThemeManager.getInstance(context).isDarkMode()) R.style.ProgressDialog_Dark else R.style.ProgressDialog_Light
        val themeContext = ContextThemeWrapper(context, theme)
        val themedLayoutInflater = layoutInflater.cloneInContext(themeContext)
        val view: View = themedLayoutInflater.inflate(R.layout.dialog_progress, null)
        setContentView(view)
        titleView = view.findViewById(R.id.cgallery_album_dialog_title)
        countView = view.findViewById(R.id.cgallery_deleting_count)
        progressBar = view.findViewById(R.id.progress)
    }

    protected override fun onStart() {
        super.onStart()
        val window: Window = getWindow() ?: return
        val layoutParams = window.attributes
        // The size is taken from the screen sides, not the content: a 1080 by 2400 screen gives a
        // window of 972 by 480 pixels.
        layoutParams.width = (DisplayUtils.getScreenShortSide() * 0.9).toInt()
        layoutParams.height = (DisplayUtils.getScreenLongSide() * 0.2).toInt()
        window.attributes = layoutParams
    }

    /**
     * Takes a ready-made string and does no formatting.
     */
    fun setCount(value: String) {
        countView.text = value
    }

    fun setMax(max: Int) {
        progressBar.max = max
    }

    /**
     * ProgressBar clamps the value to its current max, so setMax should be called first.
     */
    fun setProgress(progress: Int) {
        progressBar.progress = progress
    }

    fun setTitleResource(@StringRes id: Int) {
        titleView.setText(id)
    }
}
