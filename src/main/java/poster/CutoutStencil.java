/*
 * Holds a cutout stencil's three files (preview, mask and thumbnail), each as a file name, a
 * remote URL and a local path, plus how the cut-out subject is placed and stroked. It extends
 * PosterItem, so the id, kind, name and thumbnail path come from there. The short accessors such
 * as previewUrl() read the same fields as the get-prefixed getters, so both forms always agree.
 * Every field is plain mutable state with no checks.
 */
package poster;

/**
 * A cutout stencil (kind "cutout_stencil"): a preview picture, a mask that places the cut-out
 * subject, and a thumbnail, each with its file name, remote address and local copy.
 */
public class CutoutStencil extends PosterItem {
    private String previewFileName;
    private String previewUrl;
    private String previewPath;
    private String maskFileName;
    private String maskUrl;
    private String maskPath;
    private String thumbFileName;
    private String thumbUrl;
    /**
     * The setter stores this value as given; nothing in this class reads or changes it.
     */
    private int multipleState;
    private int width;
    private int height;
    /**
     * cutoutX and cutoutY start at 0 and are stored without any range check.
     */
    private float cutoutX;
    private float cutoutY;
    /**
     * These local copies are separate fields from previewPath, maskPath and the inherited
     * thumbnail path, and each setter stores its argument unchanged.
     */
    private String cutoutBackgroundLocalPath;
    private String cutoutCoverLocalPath;
    private String cutoutThumbLocalPath;
    /**
     * Starts true, so a stencil from either constructor ignores cutoutX and cutoutY until
     * setDefaultPosition(false) is called.
     */
    private boolean defaultPosition = true;
    private int strokeIndex;
    /**
     * Both constructors leave strokeColor null and strokeIndex 0.
     */
    private String strokeColor;

    public CutoutStencil() {
    }

    /**
     * Passes id, kind and name to PosterItem; the stencil's own fields keep their defaults, and
     * defaultPosition stays true.
     */
    public CutoutStencil(long id, String type, String name) {
        super(id, type, name);
    }

    /** The preview picture's file name. */
    public String previewRect() { return previewFileName; }
    public String previewUrl() { return previewUrl; }
    public String previewPath() { return previewPath; }
    public String maskFileName() { return maskFileName; }
    public String maskUrl() { return maskUrl; }
    public String maskPath() { return maskPath; }
    public String thumbFileName() { return thumbFileName; }
    public String thumbUrl() { return thumbUrl; }
    /**
     * Unlike the other short accessors, this one has no field of its own: it reads PosterItem's
     * thumbPath, so the inherited setThumbPath sets what it returns.
     */
    public String thumbPath() { return getThumbPath(); }

    public String getPreviewFileName() { return previewFileName; }
    public void setPreviewFileName(String previewFileName) { this.previewFileName = previewFileName; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getPreviewPath() { return previewPath; }
    public void setPreviewPath(String previewPath) { this.previewPath = previewPath; }
    public String getMaskFileName() { return maskFileName; }
    public void setMaskFileName(String maskFileName) { this.maskFileName = maskFileName; }
    public String getMaskUrl() { return maskUrl; }
    public void setMaskUrl(String maskUrl) { this.maskUrl = maskUrl; }
    public String getMaskPath() { return maskPath; }
    public void setMaskPath(String maskPath) { this.maskPath = maskPath; }
    public String getThumbFileName() { return thumbFileName; }
    public void setThumbFileName(String thumbFileName) { this.thumbFileName = thumbFileName; }
    public String getThumbUrl() { return thumbUrl; }
    public void setThumbUrl(String thumbUrl) { this.thumbUrl = thumbUrl; }
    /** The progress entries of the three-file download are reported under the stencil's name. */
    public String getMultipleName() { return getName(); }
    public int getMultipleState() { return multipleState; }
    public void setMultipleState(int multipleState) { this.multipleState = multipleState; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public float getCutoutX() { return cutoutX; }
    public void setCutoutX(float cutoutX) { this.cutoutX = cutoutX; }
    public float getCutoutY() { return cutoutY; }
    public void setCutoutY(float cutoutY) { this.cutoutY = cutoutY; }
    public String getCutoutBackgroundLocalPath() { return cutoutBackgroundLocalPath; }
    public void setCutoutBackgroundLocalPath(String path) { this.cutoutBackgroundLocalPath = path; }
    public String getCutoutCoverLocalPath() { return cutoutCoverLocalPath; }
    public void setCutoutCoverLocalPath(String path) { this.cutoutCoverLocalPath = path; }
    public String getCutoutThumbLocalPath() { return cutoutThumbLocalPath; }
    public void setCutoutThumbLocalPath(String path) { this.cutoutThumbLocalPath = path; }

    /** The cut-out keeps its own place rather than the stencil's cutoutX / cutoutY. */
    public boolean isDefaultPosition() { return defaultPosition; }
    public void setDefaultPosition(boolean defaultPosition) { this.defaultPosition = defaultPosition; }
    /** The stroke style the stencil gives the cut-out, and its colour as "#RRGGBB" (empty: keep). */
    public int getStrokeIndex() { return strokeIndex; }
    public void setStrokeIndex(int strokeIndex) { this.strokeIndex = strokeIndex; }
    public String getStrokeColor() { return strokeColor; }
    public void setStrokeColor(String strokeColor) { this.strokeColor = strokeColor; }
}
