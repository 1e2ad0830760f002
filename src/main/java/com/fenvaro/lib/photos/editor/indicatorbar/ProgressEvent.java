/*
 * Immutable record of one progress change: the bar, the new value and whether the user caused it;
 * only this package can create one.
 */
package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * One progress step of an IndicatorSeekBar.
 */
public class ProgressEvent {
    public final IndicatorSeekBar seekBar;
    public final int progress;
    public final boolean fromUser;

    ProgressEvent(IndicatorSeekBar seekBar, int progress, boolean fromUser) {
        this.seekBar = seekBar;
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
