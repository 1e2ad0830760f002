package common.util;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.util.Pair;

/**
 * What a save produces: the output size, format and quality, the folder it goes to, and for a
 * single image its source and the layers over it, for a layered mode the picture its layers make.
 */
public class EditorImage {

    /**
     * Output presets by the length of the longer side.
     */
    public enum ImageSize {
        P720(720), P1080(1080), P1920(1920), P2560(2560), P4096(4096);

        public final int size;

        ImageSize(int size) {
            this.size = size;
        }

        /**
         * The size of this preset at the ratio, the longer side being the preset's length; square
         * for a ratio without sides (free, origin).
         */
        public Pair<Integer, Integer> convert(AspectRatio ratio) {
            if (ratio == null || ratio.width <= 0 || ratio.height <= 0) {
                return new Pair<>(size, size);
            }
            if (ratio.width >= ratio.height) {
                return new Pair<>(size, size * ratio.height / ratio.width);
            }
            return new Pair<>(size * ratio.width / ratio.height, size);
        }
    }

    private final String savePath;
    private int width = 1920;
    private int height = 1920;
    private int quality = 100;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Uri sourceUri;
    private Bitmap picture;
    private Bitmap overlay;
    private String saveType;
    private boolean singleMode;
    private boolean warned;
    private boolean autoSave;

    public EditorImage(String savePath) {
        this.savePath = savePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The preset whose longer side is maxDimension, or null when none is.
     */
    public ImageSize getImageSize(int maxDimension) {
        for (ImageSize imageSize : ImageSize.values()) {
            if (imageSize.size == maxDimension) {
                return imageSize;
            }
        }
        return null;
    }

    /**
     * The largest width whose image at the aspect (width / height) stays within maxPixels.
     */
    public int fitWidth(int size, float maxPixels, float aspect) {
        return Math.min(size, (int) Math.sqrt(maxPixels * aspect));
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getQuality() {
        return quality;
    }

    public Bitmap.CompressFormat parseFormat(String name) {
        if ("png".equalsIgnoreCase(name)) {
            return Bitmap.CompressFormat.PNG;
        }
        if ("webp".equalsIgnoreCase(name)) {
            return Bitmap.CompressFormat.WEBP;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public Bitmap getPicture() {
        return picture;
    }

    /** For a single image, the layers shown over it (transparent where they leave it bare). */
    public void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    public Bitmap getOverlay() {
        return overlay;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    /**
     * Whether the source's exif data is kept in the saved file.
     */
    public void setWarned(boolean warned) {
        this.warned = warned;
    }

    public boolean isWarned() {
        return warned;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isAutoSave() {
        return autoSave;
    }
}
