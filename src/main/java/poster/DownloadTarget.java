package poster;

import java.io.File;

/**
 * One file of a multi-file download: where it goes, where it comes from, and which part it is
 * (0 preview, 1 mask, 2 thumbnail).
 */
public class DownloadTarget {
    private final File file;
    private final String url;
    private final int type;

    public DownloadTarget(File file, String url, int type) {
        this.file = file;
        this.url = url;
        this.type = type;
    }

    public File getFile() { return file; }
    public String getUrl() { return url; }
    public int getType() { return type; }
}
