/*
 * Holds two fixed integer constants, dimenStart and dimenEnd, for shared use.
 */
package com.fenvaro.camera.core;

public final class DimenIds {

  public static final int dimenStart = 2131820544;

  public static final int dimenEnd = 2131820546;
}
