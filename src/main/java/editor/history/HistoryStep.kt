/*
 * Holds one entry in the edit history: the tool that made it plus the per-tool records that apply,
 * such as filter, curves, beauty, smoothing, crop and overlay data, along with sizes. Every field
 * has a default, so HistoryStep() serves as the empty result of EditHistory lookups.
 */
package editor.history

import android.net.Uri
import app.crop.CropParameter
import app.crop.OverlayParameter
import app.filter.SketchFilterItem

class HistoryStep(
    var id: EditHistory.EditTool? = null,
    var uris: List<Uri>? = null,
    var fxHistoryItem : FxHistoryItem? = null,
    var position: Int = 0,
    var isChangeUri : Boolean = false,
    var gpuParameter: SketchFilterItem? = null,
    var processList: List<SketchFilterItem> = ArrayList(),
    var curvesHistoryItem: CurvesHistoryItem = CurvesHistoryItem(),
    var beautyHistoryItem: BeautyItem = BeautyItem(),
    var smoothItem: SmoothItem = SmoothItem(),
    var cropParameter: CropParameter? = null,
    var coverParameter: OverlayParameter? = null,
    var lastProcessList: List<SketchFilterItem>? = mutableListOf(),
    var previewMaxSize: Int = 1080,
    var width: Int = 1080,
    var height: Int = 1920
)
