/*
 * Debounces media store change notifications so that a burst of changes leads to a single reload.
 * Each onChange call cancels any pending reload message and schedules a new one a second later on
 * the main looper. When that message runs, the shared companion flag decides whether
 * dataSourceContract.onReloadAll is called.
 */
package com.fenvaro.photos.gallery.data

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.gallery.util.LogUtils

/**
 * 媒体存储观察者类，用于监听媒体库中图像和视频的变化
 * 继承自ContentObserver，实现对媒体库变化的监听和响应
 * @param dataSourceContract 数据源接口，用于处理媒体库的重新加载操作
 * @param handler 传给ContentObserver的Handler对象
 */
class MediaStoreObserver(private val dataSourceContract: DataSourceContract, handler: Handler) :
    ContentObserver(handler) {
    companion object {
        /**
         * Shared by all instances and read only when the delayed message runs, so a value set
         * after the change arrives still suppresses that reload.
         */
        private var selfChange = false
        fun updateSelfChange(selfChange: Boolean) {
            this.selfChange = selfChange
        }
    }
    // 消息 134：重新加载全部数据
    private val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            134 -> {
                if (!selfChange) {
                    dataSourceContract.onReloadAll()
                    LogUtils.logDebug(
                        "MediaStoreObserver",
                        "onReloadAll"
                    )
                }
            }
        }
        true
    }

    /**
     * 发送重新加载消息的方法
     * 通过Handler延迟发送消息，避免频繁触发重新加载
     */
    private fun reload() {
        // Removing first keeps at most one reload pending; for example, changes at 0 ms and 600 ms
        // give one reload at 1600 ms.
        handler.removeMessages(134)
        handler.sendEmptyMessageDelayed(134, 1000)
    }

    /**
     * 当媒体库发生变化时，调用此方法
     * @param selfChange 系统传入的自身改变标记，当前实现中未使用
     * @param uri 发生变化媒体项的URI，仅用于日志
     */
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        LogUtils.logDebug(
            "MediaStoreObserver",
            "onChange: selfChange = ${Companion.selfChange}, uri = $uri"
        )
        reload()
    }

}
