package com.fenvaro.camera.core

/**
 * Recording states; ordinal and entries order follow declaration order.
 */
enum class RecordState {
    /// 未录制
    Idle,
    /// 正在录制
    Recording,
    /// 暂停录制
    Paused,
    /// 回滚
    Revert;
}
