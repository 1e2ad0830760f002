/*
 * Builds the fragment's cutout groups from six string arrays of path data and
 * DeviceConfig.cutoutParams. The title list gets the groups and the shape list gets every shape in
 * order. Both lists are cleared first, so repeated calls do not duplicate.
 */
package com.fenvaro.lib.photos.editor.view

import androidx.core.graphics.PathParser
import model.CutoutGroup
import model.CutoutShape
import res.R
import device.navigation.DeviceConfig

internal fun CutoutFragment.loadShapes() {
    val shape1 = resources.getStringArray(R.array.cutout_shape_base)
    val shape2 = resources.getStringArray(R.array.cutout_shape_animal)
    val shape3 = resources.getStringArray(R.array.cutout_shape_plant)
    val shape4 = resources.getStringArray(R.array.cutout_shape_letter)
    val shape5 = resources.getStringArray(R.array.cutout_shape_vehicle)
    val shape6 = resources.getStringArray(R.array.cutout_shape_fruit)
    val lstShape = arrayOf(shape1, shape2, shape3, shape4, shape5, shape6)
    getTitleList().clear()
    val lstSize = DeviceConfig.cutoutParams
    // Positions run across all groups. With group sizes 3 and 4, group 0 holds positions 0–2 and
    // group 1 starts at 3, holding 3–6.
    var index = 0
    // cutoutParams may have at most six entries, and each group's array must have at least
    // params.size strings. Otherwise indexing throws.
    for (i in lstSize.indices) {
        val params = lstSize[i]
        val cutoutGroup = CutoutGroup()
        cutoutGroup.setGroupAttr(DeviceConfig.getGroupAttrs()[i])
        val listShapes = mutableListOf<CutoutShape>()
        val shapes = lstShape[i]
        for (j in params.indices) {
            val shape = CutoutShape()
            shape.setPath(PathParser.createPathFromPathData(shapes[j]))
            // The group's j-th image is this shape's preview.
            shape.setImageRes(DeviceConfig.getGroupAttrs()[i][j])
            shape.setParam(params[j])
            shape.setPosition(index + j)
            listShapes.add(shape)
        }
        cutoutGroup.setStartPosition(index)
        index += params.size
        cutoutGroup.setCutoutShapeItem(listShapes)
        getTitleList().add(cutoutGroup)
    }

    getShapeList().clear()
    // Rebuilt from the finished title list, so shape order matches the positions set above.
    for (i in 0 until getTitleList().size) {
        val cutoutItem = getTitleList()[i] as CutoutGroup
        getShapeList().addAll(cutoutItem.shapes())
    }
}
