/*
 * Paints a repeating tiled bitmap over the whole view as a backdrop for cutouts. It starts from a
 * bundled image resource, and setCutoutBackgroundBitmap can replace it at runtime. Every draw
 * resets the drawable's bounds to the current width and height, so the tiles still cover the view
 * after a resize.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

import app.resources.ImageResIds

class EditorCutoutBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val tag = "EditorCutoutBgView"
    private var backgroundDrawable: BitmapDrawable? = null

    init {
        val bitmap = BitmapFactory.decodeResource(context.resources, ImageResIds.cutoutBackground)
        backgroundDrawable = BitmapDrawable(context.resources, bitmap)
        backgroundDrawable!!.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    /**
     * The tiles are drawn after super.draw, so they paint over anything the view itself draws,
     * including its background.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (backgroundDrawable != null) {
            backgroundDrawable!!.setBounds(0, 0, width, height)
            backgroundDrawable!!.draw(canvas)
        }
    }

    /**
     * Replaces the drawable outright and repeats it on both axes; a null bitmap is passed straight
     * to BitmapDrawable.
     */
    fun setCutoutBackgroundBitmap(bitmap: Bitmap?) {
        backgroundDrawable = BitmapDrawable(context.resources, bitmap)
        backgroundDrawable!!.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
