/*
 * Process-wide column setting reached through a lazily created singleton; values outside 2 to 8
 * are ignored and the previous value stays.
 */
package app.util

class AppConfig {

    /**
     * 列数
     * 默认为4列，范围是2~8列
     */
    var columnCount = 4
        set(value) {
            if (value in 2 until 9) {
                field = value
            }
        }

    companion object {
        private var instance: AppConfig? = null

        fun getSharedInstance(): AppConfig {
            if (instance == null) {
                instance = AppConfig()
            }
            return instance!!
        }
    }
}
