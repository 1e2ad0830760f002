package poster;

/**
 * A repository item whose file is fetched on demand by DownLoadSingleFileWork; the download type
 * is the repository kind.
 */
public class DownloadableItem extends PosterItem {
    public DownloadableItem() {
    }

    public DownloadableItem(long id, String type, String name) {
        super(id, type, name);
    }

    public String getDownloadType() {
        return getType();
    }
}
