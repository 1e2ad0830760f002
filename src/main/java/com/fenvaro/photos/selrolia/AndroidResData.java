/*
 * Abstract base whose constructor accepts a context and attribute set but keeps neither.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.util.AttributeSet;

public abstract class AndroidResData {
    protected AndroidResData(Context context, AttributeSet attrs) {
    }
}
