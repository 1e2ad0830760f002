/*
 * Re-exports three layout ids from R plus one fixed integer; DataBinderMapperImpl keys its lookup
 * table by the three R ids.
 */
package com.fenvaro.camera.core;

public final class LayoutIds {

  public static final int layoutRes = 2130968852;

  public static final int cam_editor = R.layout.cam_editor_layout;

  public static final int cam_editor_nor_top_bar = R.layout.cam_editor_nor_top_bar;

  public static final int cam_editor_pin_top_bar = R.layout.cam_editor_pin_top_bar;
}
