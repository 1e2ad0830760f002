/*
 * Holds a camera resolution as a width/height pair plus its AspectRatio, built from either camera
 * API's size type or from another instance. Equality and hashing use only the dimensions, while
 * ordering is by pixel area with the largest first, so sorting a list puts the highest resolution
 * at the front.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Size;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CameraSize implements Comparable<CameraSize> {

    private final Point dimensions;
    /**
     * Null when width/height falls in no AspectRatio range, including the 0x0 used for null input.
     */
    public final AspectRatio aspectRatio;

    public CameraSize(int width, int height) {
        this.dimensions = new Point(width, height);
        this.aspectRatio = AspectRatio.of(width, height);
    }

    /**
     * Converts each camera2 Size in order, so the result has the same length as the input.
     */
    public static List<CameraSize> fromSizes(List<Size> sizes) {
        ArrayList<CameraSize> result = new ArrayList<>(sizes.size());
        Iterator<Size> iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Size size = iterator.next();
            result.add(new CameraSize(size));
        }

        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof CameraSize) {
            CameraSize obj = (CameraSize) other;
            return this.dimensions.equals(obj.dimensions);
        } else {
            return false;
        }
    }

    public CameraSize(CameraSize camSize) {
        // Null input here and in the two constructors below yields 0x0 instead of an exception.
        if (camSize == null) {
            this.dimensions = new Point(0, 0);
            this.aspectRatio = AspectRatio.of(0, 0);
        } else {
            this.dimensions = new Point(camSize.getWidth(), camSize.getHeight());
            this.aspectRatio = AspectRatio.of(camSize.getWidth(), camSize.getHeight());
        }

    }

    public CameraSize(Camera.Size size) {
        if (size == null) {
            this.dimensions = new Point(0, 0);
            this.aspectRatio = AspectRatio.of(0, 0);
        } else {
            this.dimensions = new Point(size.width, size.height);
            this.aspectRatio = AspectRatio.of(size.width, size.height);
        }

    }

    @TargetApi(21)
    public CameraSize(Size size) {
        if (size == null) {
            this.dimensions = new Point(0, 0);
            this.aspectRatio = AspectRatio.of(0, 0);
        } else {
            this.dimensions = new Point(size.getWidth(), size.getHeight());
            this.aspectRatio = AspectRatio.of(size.getWidth(), size.getHeight());
        }

    }

    @Override
    public int compareTo(CameraSize s1) {
        // Other's area minus this one's: for this 1920x1080 (2073600) against 1280x720 (921600)
        // the result is negative, so this sorts first. Sizes with equal area, such as 1600x1200
        // and 1920x1000, compare as 0 even though equals is false.
        return s1.dimensions.x * s1.dimensions.y - this.dimensions.x * this.dimensions.y;
    }

    public int getHeight() {
        return this.dimensions.y;
    }

    public int getWidth() {
        return this.dimensions.x;
    }

    @Override
    public int hashCode() {
        return this.dimensions.hashCode();
    }

    @Override
    public String toString() {
        return "Size: (" + this.getWidth() + " x " + this.getHeight() + ")";
    }

}
