/*
 * Sets a layer item by id together with its AspectRatio.
 */
package app.editor;

import common.util.AspectRatio;

public interface LayerHost {
    void setLayerItem(int id, AspectRatio ratio);
}
