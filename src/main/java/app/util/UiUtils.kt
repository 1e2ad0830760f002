/*
 * Stateless helpers that read values from the platform, resources and the current theme, plus a
 * byte-count formatter; nothing is kept between calls.
 */
package app.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.text.DecimalFormat
import kotlin.math.roundToInt

object UiUtils {

    @JvmStatic
    fun isActivityTop(activity: Class<out Activity>, context: Context): Boolean {
        // Asks for one running task and compares its top activity's class name; a
        // SecurityException is logged and leaves the answer false.
        var isTop = false
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val runningTaskInfos = activityManager!!.getRunningTasks(1)
            val className = runningTaskInfos[0].topActivity!!.className
            isTop = className == activity.name
        } catch (e: SecurityException) {
            Log.w("isActivityTop", "SecurityException " + e.message)
        }
        return isTop
    }

    /**
     * 将字节数格式化为以 K、M 或 G 为单位的文字，例如 10.34 M
     */
    fun formatFileSize(size: Long): String {
        val fileSizeKb = size / 1024
        val summery = StringBuilder()
        // Below 1024 K the value prints as whole, truncated kilobytes, so 1500 bytes gives 1 K.
        if (fileSizeKb < 1024) {
            summery.append(fileSizeKb)
            summery.append(" K")
        } else {
            // Whole megabytes come from integer division, and the leftover kilobytes become two
            // decimals: 10590 K is 10 M plus 350/1024 ≈ 0.34, giving 10.34 M.
            val fileSizeMb = (fileSizeKb / 1024).toFloat()
            val df = DecimalFormat("0.00")
            // Exactly 1024 M stays in the megabyte branch. 2560 M gives 2 G plus 512/1024 = 0.50,
            // so 2.50 G.
            if (fileSizeMb > 1024f) {
                val fileSizeGb = fileSizeMb.toInt() / 1024
                val d = (fileSizeMb % 1024 / 1024f * 100).roundToInt()
                summery.append(df.format(fileSizeGb + d * 1f / 100))
                summery.append(" G")
            } else {
                val d = (fileSizeKb % 1024 / 1024f * 100).roundToInt()
                summery.append(df.format(fileSizeMb + d * 1f / 100))
                summery.append(" M")
            }
        }
        return summery.toString()
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        var result = 0
        // A zero id means the platform defines no such dimen, leaving the height 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun getColorAttr(context: Context, attrId: Int): Int {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrId))
        // Magenta is returned when the attribute does not resolve to a color; the TypedArray is
        // recycled before returning either way.
        val color = typedArray.getColor(0, Color.MAGENTA)
        typedArray.recycle()
        return color
    }

    fun getDrawableAttr(context: Context, attrId: Int): Drawable? {
        val typedArray = context.obtainStyledAttributes(intArrayOf(attrId))
        // Null when the theme attribute holds no drawable; the array is recycled after reading.
        val drawable = typedArray.getDrawable(0)
        typedArray.recycle()
        return drawable
    }

    fun showSoftKeyboard(context: Context, editText: EditText) {
        val imm = context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    fun getDimenPixelSize(context: Context, id: Int): Int {
        return context
            .resources
            .getDimensionPixelSize(id)
    }

}
