/*
 * Paint subclass that clamps alpha to 0–255 in setAlpha and ignores setTextLocales; two of its
 * constructors also install a PorterDuffXfermode for the given mode. Below Android R, setAlpha
 * packs the alpha straight into the color's top byte instead of calling Paint.setAlpha.
 */
package ui.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {

    public AlphaPaint() {
        super();
    }

    public AlphaPaint(int flags) {
        super(flags);
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int currentColor = getColor();
            // For example, alpha 300 clamps to 255 and becomes 0xFF000000, so a color of
            // 0x80123456 turns into 0xFF123456 with its RGB bits unchanged.
            int alphaClamped = MathUtils.clamp(alpha, 0, 255) << 24;
            setColor((currentColor & 0x00FFFFFF) | alphaClamped);
        } else {
            super.setAlpha(MathUtils.clamp(alpha, 0, 255));
        }
    }

    @Override
    public void setTextLocales(LocaleList locales) {
        // Text locales are intentionally ignored.
    }
}
