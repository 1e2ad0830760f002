/*
 * Three mutable boolean flags, all false by default, that can be set together in one call.
 */
package editor

class ProcessFlags @JvmOverloads constructor(
    var isAddHistory: Boolean = false,
    var isResetProcess: Boolean = false,
    var isNeedClear: Boolean = false
) {
    fun setFlags(addHistory: Boolean, resetProcess: Boolean, needClear: Boolean) {
        this.isAddHistory = addHistory
        this.isResetProcess = resetProcess
        this.isNeedClear = needClear
    }
}
