/*
 * Shows short toasts; the max-selection toast is throttled so repeated attempts within 500 ms show
 * one message.
 */
package app.util

import android.content.Context
import android.widget.Toast
import com.fenvaro.photos.gallery.simple.ResourceStrings

object ToastHelper {
    private var lastToastTime: Long = 0

    fun showMaxSelectToast(
        context: Context?,
        maxSelectCount: Int
    ) {
        if (context != null) {
            val now = System.currentTimeMillis()
            // lastToastTime changes only when a toast is shown, so a burst of calls yields one
            // toast per half second.
            if (now - lastToastTime > 500) {
                val toastText = context.getString(ResourceStrings.toast_max_select_count, maxSelectCount)
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show()
                lastToastTime = now
            }
        }
    }

    fun showToast(context: Context) {
        Toast.makeText(context, ResourceStrings.toast_message, Toast.LENGTH_SHORT).show()
    }
}
