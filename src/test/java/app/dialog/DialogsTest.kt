/*
 * Drives the input and message dialogs on a Robolectric activity by typing into and clicking their
 * views. It then checks what reached the listeners and whether the dialog closed. A recording
 * listener captures submitted and changed text, and its accept flag sets what onQuerySubmit
 * returns, which in turn decides whether onQueryChanged follows.
 */
package app.dialog

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.gallery.listener.SearchListener
import app.gallery.listener.ToggleListener
import com.fenvaro.photos.gallery.simple.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The recorder keeps every call in order and hands back the same accept value from each
     * submit.
     */
    private class Recorder(private val accept: Boolean) : SearchListener {
        val submitted = ArrayList<String>()
        val changed = ArrayList<String>()
        override fun onQuerySubmit(input: String): Boolean {
            submitted.add(input)
            return accept
        }

        override fun onQueryChanged(newText: String) {
            changed.add(newText)
        }
    }

    /**
     * Shows a fresh dialog, types the name and presses confirm, then returns both the dialog and
     * the recorder so a test can check the dialog's state and the calls it made.
     */
    private fun rename(accept: Boolean): Pair<InputDialog, Recorder> {
        val dialog = InputDialog(activity)
        val recorder = Recorder(accept)
        dialog.setCallback(recorder)
        dialog.show()
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("holiday.jpg")
        dialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        return dialog to recorder
    }

    @Test
    fun renameHandsTheTypedNameOnAndFollowsUpOnlyWhenAccepted() {
        val (dialog, accepted) = rename(true)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("holiday.jpg"), accepted.submitted)
        // An accepted submit is followed by onQueryChanged with the same text, and the dialog is
        // dismissed.
        assertEquals(listOf("holiday.jpg"), accepted.changed)

        val (_, refused) = rename(false)
        assertEquals(listOf("holiday.jpg"), refused.submitted)
        // A refused submit gets no onQueryChanged follow-up.
        assertTrue(refused.changed.isEmpty())
    }

    @Test
    fun prefilledNameCannotBeConfirmedUntilEdited() {
        val dialog = InputDialog(activity)
        dialog.fillText("old.jpg")
        val confirm = dialog.findViewById<View>(R.id.dialog_input_confirm)
        // Just after fillText, confirm is disabled; typing a different name enables it.
        assertFalse(confirm.isEnabled)
        dialog.findViewById<EditText>(R.id.dialog_input_edit).setText("new.jpg")
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun messageConfirmReachesItsCallback() {
        var closed = 0
        val dialog = MessageDialog(activity)
        dialog.callback = object : ToggleListener {
            override fun onClose() {
                closed++
            }
        }
        dialog.show()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        // Confirm calls onClose once and dismisses the dialog.
        assertEquals(1, closed)
        assertFalse(dialog.isShowing)

        dialog.show()
        dialog.findViewById<View>(R.id.dialog_cancel).performClick()
        // After the dialog is shown again, cancel leaves the count at one, so cancel does not
        // reach onClose.
        assertEquals(1, closed)
    }
}
