/*
 * Copies a preference group, the capabilities' selected index and the camera id into
 * CameraUiViewModel's data holders, setting changePreviewData to false before the other three.
 */
package com.fenvaro.camera.adorn.viewmodel

import com.fenvaro.lib.cameracompat.CameraCapabilities
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup

/**
 * 更新界面 LiveData 数据
 *
 */
internal fun CameraUiViewModel.PreferenceGroupUpdateCoroutine(
    prefsGroup: PreferenceGroup,
    capabilities: CameraCapabilities,
    cameraId: Int
) {
    changePreviewData.value = false
    preferenceGroupData.value = prefsGroup
    selectedIndexData.value = capabilities.selectedIndex()
    timerSecondsData.value = cameraId
}
