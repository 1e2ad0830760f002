/*
 * Holds two fixed integer constants, primaryStyle and secondaryStyle, for shared use.
 */
package com.fenvaro.camera.core;

public final class PrimaryStyleIds {

  public static final int primaryStyle = 2131952579;

  public static final int secondaryStyle = 2131952878;
}
