package state

/** Progress of a long media operation: percent done, running, success and error code. */
class LoadState(val progress: Int) {
    var isLoading: Boolean = false
        private set
    var isSuccess: Boolean = false
        private set
    var errorCode: Int = 0
        private set

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setSuccess(success: Boolean) {
        isSuccess = success
    }

    fun setErrorCode(code: Int) {
        errorCode = code
    }
}
