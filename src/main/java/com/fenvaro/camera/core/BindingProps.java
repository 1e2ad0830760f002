package com.fenvaro.camera.core;

/** Ids of the variables the camera editor top-bar bindings bind. */
public final class BindingProps {
    public static final int clickListener = 1;

    private BindingProps() {
    }
}
