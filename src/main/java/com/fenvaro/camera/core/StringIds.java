/*
 * Re-exports two string resource ids from R, plus one fixed integer constant.
 */
package com.fenvaro.camera.core;

public final class StringIds {

  public static final int stringRes = 2131623957;

  public static final int videoSaved = R.string.video_saved;

  public static final int photoSaved = R.string.photo_saved;
}
