/*
 * Holds one material row as mutable fields that fastjson fills and writes through the getters and
 * setters, plus a few derived values. getPath picks the file to show: the local file when the
 * downloaded flag is set and the file exists, else the bundled high-resolution asset, else the
 * thumbnail. getCoverPath puts the thumbnail ahead of that choice. refresh recomputes the
 * downloaded flag from the disk, and getFileName and getSubDir derive storage names. The derived
 * getters are kept out of serialised JSON, and subclasses add fields for their own kinds.
 */
package poster;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;

/**
 * One downloadable or bundled material row of the cutout repository (sticker, background, cover,
 * mosaic, font, stencil, or their groups). {@code type} is the repository kind ("sticker",
 * "free_background", "poster_cover", ...), which is also the storage folder of its files.
 */
public class PosterItem implements editor.splicing.CoverItem {
    private long id;
    private String type;
    private String name;
    private String groupName;
    private String thumbPath;
    private String highResPath;
    private String localPath;
    private String downloadPath;
    private String versionCode;
    private long position;
    private int status;
    private int style;
    private boolean enabled;
    private boolean free;
    private boolean hot;
    private boolean svg;
    private boolean raster;
    /**
     * Only refresh and setDownloaded write this flag; getPath still checks the disk before it
     * trusts the flag.
     */
    private boolean downloaded;
    private int downloadState;
    private int downloadProgress;
    private int loadState;
    private int state;
    private int progress;
    private int flag;
    private int count;
    private long updateTime;
    private long downloadTime;

    public PosterItem() {
    }

    /**
     * Sets only the id, kind and name; every other field keeps its default (null, 0 or false)
     * until a setter runs.
     */
    public PosterItem(long id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** Layout style of the material (0 = plain); not the repository kind. */
    public int getStyle() { return style; }
    public void setStyle(int style) { this.style = style; }
    /**
     * This int overload writes style, not type, and fastjson skips it in both directions, so a
     * JSON "type" value goes only to setType(String).
     */
    @JSONField(serialize = false, deserialize = false)
    public void setType(int style) { this.style = style; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getThumbPath() { return thumbPath; }
    public void setThumbPath(String thumbPath) { this.thumbPath = thumbPath; }
    public String getHighResPath() { return highResPath; }
    public void setHighResPath(String highResPath) { this.highResPath = highResPath; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getDownloadPath() { return downloadPath; }
    public void setDownloadPath(String downloadPath) { this.downloadPath = downloadPath; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    /**
     * setVersion is a second setter for versionCode; both write the same field.
     */
    public void setVersion(String versionCode) { this.versionCode = versionCode; }
    public long getPosition() { return position; }
    public void setPosition(long position) { this.position = position; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isHot() { return hot; }
    public void setHot(boolean hot) { this.hot = hot; }
    public boolean isSvg() { return svg; }
    public void setSvg(boolean svg) { this.svg = svg; }
    public boolean isRaster() { return raster; }
    public void setRaster(boolean raster) { this.raster = raster; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public int getDownloadState() { return downloadState; }
    public void setDownloadState(int downloadState) { this.downloadState = downloadState; }
    public int getDownloadProgress() { return downloadProgress; }
    public void setDownloadProgress(int downloadProgress) { this.downloadProgress = downloadProgress; }
    public int getLoadState() { return loadState; }
    public void setLoadState(int loadState) { this.loadState = loadState; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public long getDownloadTime() { return downloadTime; }
    public void setDownloadTime(long downloadTime) { this.downloadTime = downloadTime; }

    /** Files of one group share a folder under the kind's folder. */
    @JSONField(serialize = false)
    public String getSubDir() {
        // Returns groupName unchanged, so it is null when the row has no group.
        return groupName;
    }

    /** The last segment of the download path, else of the name. */
    @JSONField(serialize = false)
    public String getFileName() {
        // The download path takes priority over the name; e.g. downloadPath "a/b/c.png" gives
        // "c.png", and text with no slash is returned whole.
        String source = downloadPath != null ? downloadPath : name;
        if (source == null) {
            // With neither a download path nor a name, the id as text is used, e.g. id 42 gives
            // "42".
            return String.valueOf(id);
        }
        int slash = source.lastIndexOf('/');
        // A trailing slash gives an empty string, because substring then starts at the end of the
        // text.
        return slash >= 0 ? source.substring(slash + 1) : source;
    }

    /** The picture that stands for the item in a list: its thumbnail, else its file. */
    @JSONField(serialize = false)
    public String getCoverPath() {
        // When a thumbnail is set it is the cover even if a downloaded file exists; only without a
        // thumbnail does getPath choose.
        return thumbPath != null ? thumbPath : getPath();
    }

    /** Re-reads whether the downloaded file is still on disk. */
    public void refresh() {
        // A null localPath counts as not downloaded, and so does a path whose file has been
        // deleted.
        downloaded = localPath != null && new File(localPath).exists();
    }

    /** The downloaded file, else the bundled high-resolution asset, else the thumbnail. */
    @JSONField(serialize = false)
    public String getPath() {
        // The disk is checked again even when the flag is set, so a file deleted since the last
        // refresh falls through to the bundled asset. When the flag is false, an existing local
        // file is not used.
        if (downloaded && localPath != null && new File(localPath).exists()) {
            return localPath;
        }
        // Returns null when neither a high-resolution path nor a thumbnail path is set.
        return highResPath != null ? highResPath : thumbPath;
    }
}
