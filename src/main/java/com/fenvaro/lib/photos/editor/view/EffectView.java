package com.fenvaro.lib.photos.editor.view;

/**
 * The background panel that a border panel opens in its edit tab, handed to the host when shown.
 */
public interface EffectView {
}
