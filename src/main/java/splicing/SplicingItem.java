package splicing;

import editor.splicing.CoverItem;
import editor.splicing.SplicingLayout;
import poster.PosterItem;

/**
 * One entry of a splicing template list: a downloaded cover paired by position with its layout.
 * The path is the layout's asset.
 */
public class SplicingItem implements CoverItem {
    private int index;
    private String assetUrl;
    private SplicingLayout layout;
    private PosterItem poster;

    /** Position of the cover in the list it was read from. */
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getAssetUrl() { return assetUrl; }
    public void setAssetUrl(String assetUrl) { this.assetUrl = assetUrl; }
    public SplicingLayout getLayout() { return layout; }
    public void setLayout(SplicingLayout layout) { this.layout = layout; }
    public PosterItem getPoster() { return poster; }
    public void setPoster(PosterItem poster) { this.poster = poster; }

    @Override
    public String getPath() { return assetUrl; }
}
