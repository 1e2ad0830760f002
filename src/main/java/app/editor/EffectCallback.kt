/*
 * Listener for an effect view. It gets toggle, progress, start and finish events, the attached
 * EffectView, and an item index changing together with its AspectRatio.
 */
package app.editor

import com.fenvaro.lib.photos.editor.view.EffectView
import common.util.AspectRatio

interface EffectCallback {
    fun onToggle(enabled: Boolean)

    fun onProgress(progress: Int)

    fun onStart(index: Int)

    fun onViewAttached(view: EffectView)

    fun onItemChanged(index: Int, ratio: AspectRatio)

    fun onFinish(result: Int)
}
