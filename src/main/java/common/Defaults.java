package common;

import app.resources.DrawableIds;

/**
 * Shared defaults of the editor's lists.
 */
public class Defaults {
    /** Shown while a thumbnail loads and when it fails. */
    public static final int placeholderImage = DrawableIds.placeholderImage;
}
