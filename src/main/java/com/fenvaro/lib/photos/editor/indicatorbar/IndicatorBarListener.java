package com.fenvaro.lib.photos.editor.indicatorbar;

/**
 * Receives the changes of an IndicatorSeekBar: each progress step while it moves, the start of a
 * drag and its end.
 */
public interface IndicatorBarListener {

    void onIndicatorChanged(ProgressEvent progressEvent);

    void onSeekStarted(IndicatorSeekBar seekBar);

    /**
     * Called when the user lets go of the bar; the bar's getProgress() holds the final value.
     */
    void onProgressChanged(IndicatorSeekBar seekBar);
}
