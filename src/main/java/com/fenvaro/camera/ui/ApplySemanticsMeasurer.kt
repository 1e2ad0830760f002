package com.fenvaro.camera.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider

/**
 * 语义回调的Lambda类。
 */
class ApplySemanticsMeasurer(
    private val measurer: DesignInfoProvider,
) : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Runs for each semantics receiver and publishes the measurer held here as its design info.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // 将测量器写入语义属性
        semantics[DesignInfoKey] = measurer
    }
}
