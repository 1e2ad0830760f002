/*
 * Group container whose children are filter groups, built from a context and XML attributes
 * through the parent constructor.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.util.AttributeSet;

public class LutGroupScreen extends AndroidResDataGroup<LutFilterGroup> {
    public LutGroupScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
