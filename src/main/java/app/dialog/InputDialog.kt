/*
 * Shows a themed dialog with a title, one text field and confirm, delete and cancel buttons, and
 * passes the typed text to a SearchListener. A text watcher keeps the delete button and the
 * confirm button in step with whether the field is empty. Confirm closes the dialog before it
 * offers the text to the callback.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.view.ContextThemeWrapper
import app.util.ThemeManager
import app.util.UiUtils
import com.fenvaro.photos.gallery.simple.R
import app.gallery.listener.SearchListener
import app.gallery.listener.SimpleTextWatcher

class InputDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    BaseDialog(context, themeResId), View.OnClickListener {
    private val confirmView: View

    private val deleteView: View

    private val inputView: EditText

    private val titleView: TextView

    private var callback: SearchListener? = null

    init {
        // Dark mode picks the dark style, and the inflater is cloned onto a ContextThemeWrapper so
        // only this dialog's views take that style.
        @StyleRes val theme =
            if (ThemeManager.getInstance(context).isDarkMode()) R.style.InputDialog_Dark else R.style.InputDialog_Light
        val themeContext = ContextThemeWrapper(context, theme)
        val themedLayoutInflater = layoutInflater.cloneInContext(themeContext)
        val viewInflater = themedLayoutInflater.inflate(R.layout.dialog_input, null)
        titleView = viewInflater.findViewById(R.id.dialog_input_title)
        inputView = viewInflater.findViewById(R.id.dialog_input_edit)
        confirmView = viewInflater.findViewById(R.id.dialog_input_confirm)
        confirmView.setOnClickListener(this)
        setContentView(viewInflater)
        viewInflater.findViewById<View>(R.id.dialog_input_cancel)
            .setOnClickListener { this.cancel() }
        deleteView = viewInflater.findViewById(R.id.dialog_input_delete)
        deleteView.setOnClickListener(this)
        // Empty text hides delete and disables confirm, so the button can't submit an empty
        // string; a null sequence changes nothing.
        inputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length > 0) {
                        deleteView.visibility = View.VISIBLE
                        confirmView.isEnabled = true
                    } else {
                        deleteView.visibility = View.GONE
                        confirmView.isEnabled = false
                    }
                }
            }
        })
    }


    override fun onClick(view: View?) {
        if (view?.id == R.id.dialog_input_delete) {
            // Clearing the field fires the watcher, which hides this button and disables confirm.
            inputView.setText("")
        } else if (view?.id == R.id.dialog_input_confirm) {
            // The dialog closes even when there is no callback or the text is rejected.
            // onQueryChanged runs only when onQuerySubmit returns true, with the same string.
            cancel()
            callback?.let {
                val name = inputView.text?.toString() ?: return
                if (it.onQuerySubmit(name)) {
                    callback?.onQueryChanged(name)
                }
            }
        }
    }

    fun fillText(str: String) {
        inputView.setText(str)
        // setText has already run the watcher, which enables confirm for non-empty text. The next
        // lines disable confirm again, so prefilled text must be edited before it can be
        // confirmed.
        inputView.setSelection(str.length)
        deleteView.visibility = View.VISIBLE
        confirmView.isEnabled = false
    }

    override fun show() {
        super.show()
        inputView.isFocusable = true
        inputView.isFocusableInTouchMode = true
        inputView.requestFocus()
        // The keyboard request is posted 300 ms after focus is requested, not run in the same pass
        // as show().
        inputView.postDelayed({ UiUtils.showSoftKeyboard(context, inputView) }, 300)
    }

    fun setCallback(callback: SearchListener?) {
        this.callback = callback
    }

    fun getCallback(): SearchListener? = callback

    /**
     * Sets the title view inside the layout, not the window title.
     */
    override fun setTitle(@StringRes id: Int) {
        titleView.setText(id)
    }

    fun setHintResource(@StringRes id: Int) {
        inputView.setHint(id)
    }
}
