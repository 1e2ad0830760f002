package com.fenvaro.camera.core;

/**
 * Compile-time constant, inlined into callers, so changing it requires recompiling every user.
 */
public final class LayoutIds {

  public static final int layoutRes = 2130968852;
}
