package gesture;

import android.content.Context;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector of the layer host; quick scale (double-tap and drag) is off so that double
 * taps stay with the layers.
 */
public class ScaleDetector extends ScaleGestureDetector {
    public ScaleDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
        setQuickScaleEnabled(false);
    }
}
