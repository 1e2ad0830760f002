/*
 * Only onComplete must be implemented; the progress and error callbacks default to no-ops.
 */
package com.fenvaro.photos.gallery.data

/**
 * 数据同步回调接口。
 *
 * - [onComplete]：同步完成时触发。
 * - [onProgress]：同步过程中的进度回调，默认空实现。
 * - [onError]：同步失败时触发，默认空实现。
 */
interface SyncCallback {
    fun onComplete()

    fun onProgress(progress: Int) {}
    fun onError(errorCode: Int) {}
}
