/*
 * Image view whose measured size follows a width-to-height ratio set at runtime. setAspectRatio
 * stores the pair and calls requestLayout, so the next onMeasure fits that ratio inside the
 * parent's measure specs. Until both values are positive, onMeasure falls back to getDefaultSize,
 * which takes the spec size for exact or bounded specs and 0 for unspecified ones.
 */
package com.fenvaro.camera.fa.ui.android

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

class SaveVideoOrPhotoImageView : AppCompatImageView {

    /**
     * Ratio terms, not pixels, except in the fully unconstrained case where onMeasure uses them
     * directly as the preferred width and height.
     */
    private var aspectWidth: Int = 0
    private var aspectHeight: Int = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Takes effect only when both arguments are positive; zero or negative values make onMeasure
     * skip the ratio logic.
     */
    fun setAspectRatio(width: Int, height: Int) {
        aspectWidth = width
        aspectHeight = height
        requestLayout()
    }

    // Fits the measured size to the aspect ratio set through setAspectRatio.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var measuredWidth: Int
        var measuredHeight: Int
        val widthMode: Int
        val widthSize: Int
        val heightMode: Int
        val heightSize: Int
        // Default sizes are used unchanged when no positive ratio has been set.
        var width: Int = ImageView.getDefaultSize(aspectWidth, widthMeasureSpec)
        var height: Int = ImageView.getDefaultSize(aspectHeight, heightMeasureSpec)
        if (aspectWidth > 0 && aspectHeight > 0) {
            widthMode = MeasureSpec.getMode(widthMeasureSpec)
            widthSize = MeasureSpec.getSize(widthMeasureSpec)
            heightMode = MeasureSpec.getMode(heightMeasureSpec)
            heightSize = MeasureSpec.getSize(heightMeasureSpec)
            // 1073741824 is MeasureSpec.EXACTLY, and Int.MIN_VALUE below is MeasureSpec.AT_MOST.
            if (widthMode == 1073741824 && heightMode == 1073741824) {
                // Cross-multiplying compares the two ratios without integer division. For an exact
                // 1000x1000 spec and a 4:3 ratio, 4000 is more than 3000, so the width stays 1000
                // and the height becomes 3*1000/4 = 750.
                if (aspectWidth * heightSize < widthSize * aspectHeight) {
                    measuredHeight = heightSize
                    measuredWidth = (aspectWidth * heightSize) / aspectHeight
                } else if (aspectWidth * heightSize > widthSize * aspectHeight) {
                    measuredWidth = widthSize
                    measuredHeight = (aspectHeight * measuredWidth) / aspectWidth
                } else {
                    measuredWidth = widthSize
                    measuredHeight = heightSize
                }
            } else if (widthMode == 1073741824) {
                // Only the width is fixed, so the height follows the ratio and is capped when the
                // parent gives an upper bound.
                measuredWidth = widthSize
                measuredHeight = (aspectHeight * measuredWidth) / aspectWidth
                if (heightMode == Int.MIN_VALUE && measuredHeight > heightSize) {
                    measuredHeight = heightSize
                }
            } else if (heightMode == 1073741824) {
                // Only the height is fixed, so the width follows the ratio and is capped when the
                // parent gives an upper bound.
                measuredHeight = heightSize
                measuredWidth = (aspectWidth * measuredHeight) / aspectHeight
                if (widthMode == Int.MIN_VALUE && measuredWidth > widthSize) {
                    measuredWidth = widthSize
                }
            } else {
                // With neither side exact, the ratio values are used as the pixel size unless a
                // height bound is smaller. In that case the height takes the bound and the width
                // is scaled to match.
                if (heightMode != Int.MIN_VALUE || aspectHeight <= heightSize) {
                    width = aspectWidth
                    height = aspectHeight
                } else {
                    height = heightSize
                    width = (aspectWidth * height) / aspectHeight
                }
                // A width bound is applied last and recomputes the height from it, so the ratio
                // holds after both clamps.
                if (widthMode == Int.MIN_VALUE && width > widthSize) {
                    height = (aspectHeight * widthSize) / aspectWidth
                    width = widthSize
                }
                measuredWidth = width
                measuredHeight = height
            }
            width = measuredWidth
            height = measuredHeight
        }
        setMeasuredDimension(width, height)
    }
}
