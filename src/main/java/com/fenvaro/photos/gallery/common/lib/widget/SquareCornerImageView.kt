/*
 * An image view kept square that can draw a centered white "+N" label over its image. setText
 * stores the label and requests layout, onLayout measures the text and works out a centered
 * position, and onDraw paints it after the image.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class SquareCornerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 32f
        strokeWidth = 1f
    }

    /**
     * Null means no label is drawn and no position is computed.
     */
    private var text: String? = null
    private val textBounds = Rect()
    private var textX = 0f
    private var textY = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        text?.let {
            canvas.drawText(it, textX, textY, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        text?.let {
            textPaint.getTextBounds(it, 0, it.length, textBounds)
            // Example: width 200 and text bounds 60×24 give textX = 70 and a baseline at textY =
            // (200 + 24) / 2 = 112, which centers the text vertically.
            textX = (width - textBounds.width()) / 2f
            textY = (height + textBounds.height()) / 2f
        }
    }

    fun setText(count: Int) {
        // A count of 0 removes the label; requestLayout makes onLayout run again so the new text
        // is measured.
        text = if (count == 0) null else "+$count"
        requestLayout()
    }

    // Uses the width spec for both dimensions to keep the view square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
