/*
 * Holds two fixed integer constants, themeStyle and themeStyleAlt, for shared use.
 */
package com.fenvaro.camera.core;

public final class SecondaryStyleIds {

  public static final int themeStyle = 2132082688;

  public static final int themeStyleAlt = 2132082694;
}
