package n7;

import com.fenvaro.photos.gallery.simple.R;

/** Drawables of the gallery detail screens, by the names their code uses. */
public final class GalleryDrawables {
    public static final int screen_flip = R.drawable.screen_flip;
}
