/*
 * Defines three home tabs, each with a Chinese display title.
 */
package com.fenvaro.camera.core

enum class HomeTab(val title: String) {
    Editor("编辑"),
    Photo("拍照"),
    Video("视频")
}
