package com.fenvaro.lib.photos.editor.view;

/** Filter thumbnails: each item has two icons, and the adapter's mode picks which one shows. */
public class ThumbView {

    public interface ThumbItem {
        int getPrimaryIcon();

        int getSecondaryIcon();
    }
}
