package resources;

import com.fenvaro.photos.gallery.simple.R;

/** Layouts of the private album and recycle bin pages, by the names their code uses. */
public final class GalleryLayouts {
    public static final int privateFragment = R.layout.fragment_private_album;
    public static final int recycleBinFragment = R.layout.fragment_recycle_bin;
}
