/*
 * Exposes photos as an IdMap of TabItem2 and sets one at an index.
 */
package app.editor;

import device.navigation.IdMap;

import app.shape.TabItem2;

public interface PhotoHost {
    IdMap<TabItem2> getPhotos();

    void setPhoto(TabItem2 cutoutBean, int index);
}
