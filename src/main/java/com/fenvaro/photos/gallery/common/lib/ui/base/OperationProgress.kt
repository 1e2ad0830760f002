/*
 * Holds at most one ProgressDialog for its fragment. showProgress dismisses any open dialog before
 * opening a new one with the given title, and hideProgress dismisses it and forgets it, so calling
 * hideProgress again does nothing.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.dialog.ProgressDialog

/** The progress dialog of a page's long media operation, shown until [hideProgress]. */
class OperationProgress(private val fragment: Fragment) {
    private var dialog: ProgressDialog? = null

    fun showProgress(@StringRes titleId: Int) {
        // Without a context, for example on a detached fragment, nothing is shown.
        val context = fragment.context ?: return
        hideProgress()
        dialog = ProgressDialog(context).apply {
            setTitleResource(titleId)
            show()
        }
    }

    fun hideProgress() {
        dialog?.dismiss()
        dialog = null
    }
}
