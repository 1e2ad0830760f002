/*
 * Adapts TextWatcher so subclasses implement only onTextChanged; the before and after hooks are
 * empty.
 */
package app.gallery.listener

import android.text.Editable
import android.text.TextWatcher

/**
 * @ClassName: SimpleTextWatcher
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
