package com.fenvaro.lib.photos.editor.view

/**
 * Refreshes titles, enables saving, reapplies source bitmap, disables AI.
 */
internal fun CutoutFragment.updateCutoutView() {
    getTitleAdapter()!!.setItems(getTitleList())
    setCanSave(true)
    applyBitmap(getSourceBitmap())
    cutoutView.setUseAi(false)
}
