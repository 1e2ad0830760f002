/*
 * Static helpers that turn a resource id into a ColorStateList through ContextCompat, or into a
 * Drawable through AppCompat's ResourceManagerInternal.
 */
package app.tint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * ResourceManagerInternal is restricted to AppCompat's own use, which this lint suppression
 * covers.
 */
@SuppressLint("RestrictedAPI")
public final class TintHelper {

    public static android.content.res.ColorStateList getTintList(Context context, int theme) {
        return ContextCompat.getColorStateList(context, theme);
    }

    public static Drawable getTintDrawable(Context context, int theme) {
        return ResourceManagerInternal.get().getDrawable(context, theme);
    }
}
