/*
 * Holds one shared integer constant, defaultValue, fixed at 1.
 */
package com.fenvaro.camera.core;

public class DefaultConstants {

  public static final int defaultValue = 0x1;
}
