package resources;

import com.fenvaro.photos.gallery.simple.R;

/** Views of the private album and recycle bin pages, by the names their code uses. */
public final class GalleryIds {
    public static final int cgallery_privacy_hint = R.id.cgallery_privacy_hint;
    public static final int cgallery_recycleBin_hint = R.id.cgallery_recycleBin_hint;
}
