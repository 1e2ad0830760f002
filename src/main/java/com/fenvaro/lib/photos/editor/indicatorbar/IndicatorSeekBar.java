/*
 * Wraps one IndicatorBarListener in a platform SeekBar listener and translates each callback;
 * passing null removes any listener.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The editor's intensity bar: a seek bar that reports to one IndicatorBarListener.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(final IndicatorBarListener listener) {
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether dragged or set by code, becomes a ProgressEvent; fromUser
                // tells the two apart.
                listener.onIndicatorChanged(new ProgressEvent(IndicatorSeekBar.this, progress, fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onSeekStarted(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release is reported as onProgressChanged with the bar itself, so the
                // listener reads the final value from getProgress().
                listener.onProgressChanged(IndicatorSeekBar.this);
            }
        });
    }
}
