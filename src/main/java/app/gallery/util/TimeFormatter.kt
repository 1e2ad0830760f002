/*
 * Formats timestamps and millisecond durations for display and tests whether a timestamp falls
 * today or yesterday. nowDate and targetDate are shared Date objects reused by the same-year,
 * same-day and yesterday checks, so the public methods that write them are synchronized on the
 * object. A duration of -1 marks an unknown length.
 */
package app.gallery.util

import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import org.apache.commons.lang3.time.DateFormatUtils
import org.apache.commons.lang3.time.DateUtils

object TimeFormatter {

    private val nowDate = Date()
    private val targetDate = Date()

    private fun isSameYear(timeStamp: Long): Boolean {
        nowDate.time = System.currentTimeMillis()
        targetDate.time = timeStamp
        val calendar = Calendar.getInstance()
        val calendar1 = Calendar.getInstance()
        calendar.time = nowDate
        calendar1.time = targetDate
        return calendar[Calendar.YEAR] == calendar1[Calendar.YEAR]
    }

    fun formatDuration(duration: Long): String {
        val sb = StringBuilder()
        if (duration != -1L) {
            // Minutes are not folded into hours: 125000 ms gives 02:05 and 3700000 ms gives 61:40.
            val seconds = (duration / 1000).toInt()
            val minute = seconds / 60
            val second = seconds % 60
            if (minute in 0..9) {
                sb.append("0")
            }
            sb.append(minute)

            sb.append(":")
            if (second in 0..9) {
                sb.append("0")
            }
            sb.append(second)
        } else {
            sb.append("00:00")
        }
        return sb.toString()
    }

    @Synchronized
    fun formatMonthYear(timeStamp: Long): String {
        // The year is shown only for timestamps outside the current year.
        return if (isSameYear(timeStamp)) {
            DateFormatUtils.format(timeStamp, "MMM")
        } else {
            DateFormatUtils.format(timeStamp, "MMM yyyy")
        }

    }

    @Synchronized
    fun formatDateMedium(timeStamp: Long): String {
        return DateFormatUtils.format(timeStamp, "MMM dd, yyyy")
    }

    fun formatDateTime(timeStamp: Long): String {
        return DateFormatUtils.format(timeStamp, "yyyy/MM/dd HH:mm:ss")
    }

    @Synchronized
    fun formatYear(timeStamp: Long): String {
        return DateFormatUtils.format(timeStamp, "yyyy")
    }

    @Synchronized
    fun formatYearMonth(timeStamp: Long): String {
        return DateFormatUtils.format(timeStamp, "yyyy.MM")
    }

    @Synchronized
    fun isSameDay(timeStamp: Long): Boolean {
        nowDate.time = System.currentTimeMillis()
        targetDate.time = timeStamp
        return DateUtils.isSameDay(nowDate, targetDate)
    }

    fun formatTime(timeStamp: Long): String {
        return DateFormatUtils.format(timeStamp, "HH:mm")
    }

    @Synchronized
    fun isYesterday(timeStamp: Long): Boolean {
        nowDate.time = System.currentTimeMillis()
        targetDate.time = timeStamp
        val calendar = Calendar.getInstance()
        val calendar1 = Calendar.getInstance()
        calendar.time = nowDate
        calendar1.time = targetDate
        val today = calendar[Calendar.DAY_OF_YEAR]
        val day = calendar1[Calendar.DAY_OF_YEAR]
        // Day-of-year is compared only within one calendar year, so a timestamp on 31 December
        // checked on 1 January returns false.
        return if (calendar[Calendar.YEAR] == calendar1[Calendar.YEAR]) {
            (today - day) == 1
        } else {
            false
        }
    }

    fun formatShortDuration(duration: Long): String {
        val sb = StringBuilder()
        if (duration != -1L) {
            // Example: 90000 ms is 1 minute plus 30/60 = 0.5, giving 1.50m; 120000 ms gives 2m;
            // 45500 ms gives 45.50s; -1 gives an empty string. DecimalFormat uses the default
            // locale's decimal separator.
            val sec = (duration / 1000).toInt()
            val minute = sec / 60
            val format = DecimalFormat("0.00")
            if (minute > 0) {
                val msec: Float = sec % 60 * 1.0f / 60
                if (msec == 0f) {
                    sb.append(minute).append("m")
                } else {
                    sb.append(format.format(minute + msec)).append("m")
                }
            } else {
                val msec: Float = duration % 1000 * 1.0f / 1000
                if (msec == 0f) {
                    sb.append(sec).append("s")
                } else {
                    sb.append(format.format(sec + msec)).append("s")
                }
            }
        }
        return sb.toString()
    }

    /**
     * 获取从当前时间往前推 days 天的时间戳（毫秒）
     * @param days 天数
     * @return 推算后的时间戳（毫秒）
     */
    fun daysAgoMillis(days: Int): Long {
        val now = System.currentTimeMillis()
        // The 24L factor makes the product Long, so large day counts do not overflow Int; 7 days
        // is 604800000 ms.
        return now - days * 24L * 60L * 60L * 1000L
    }

    fun toDays(millis: Long): Int {
        val sec = millis / 1000
        // min holds whole hours here; each step truncates, so 172799999 ms gives 1 day.
        val min = sec / 3600
        return (min / 24).toInt()
    }

}
