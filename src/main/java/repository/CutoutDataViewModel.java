/*
 * Exposes the material repository's queries as LiveData for the editor panels, each backed by a
 * QueryLiveData that loads again after the repository is written. The repository comes from the
 * process-wide CutoutRepositoryProvider, so every instance shares one database. pages is built
 * once in the constructor. Every other getter builds a new LiveData on each call, so a caller
 * should keep the returned object instead of calling again for each observer.
 */
package repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import poster.CutoutBackground;
import poster.CutoutStencil;
import poster.DownloadableItem;
import poster.FreeSticker;
import poster.Mosaic;
import poster.PosterSticker;
import poster.StickerGroup;
import poster.StickerItem;

/**
 * The editor panels' view of the material repository: each list follows the database.
 */
public class CutoutDataViewModel extends AndroidViewModel {
    private final CutoutRepository repository;
    /** Every free-collage background. */
    public final LiveData<List<FreeSticker>> pages;

    public CutoutDataViewModel(@NonNull Application application) {
        super(application);
        repository = CutoutRepositoryProvider.getInstance(application).getRepository();
        // Building it runs no query; the first load happens when it gains an active observer.
        pages = new QueryLiveData<>(repository, repository::getFreeBackgrounds);
    }

    public LiveData<List<FreeSticker>> getPages() {
        return pages;
    }

    /** The stickers of every sticker group, group by group. */
    public LiveData<List<StickerItem>> getStickers() {
        // Groups and their stickers are read in one background call. Stickers come group after
        // group, in the groups' position-then-id order, and within each group in the stickers' own
        // position-then-id order.
        return new QueryLiveData<>(repository, () -> {
            List<StickerItem> stickers = new ArrayList<>();
            for (StickerGroup group : repository.getStickerGroups()) {
                // Matches on the group's stored name, not on StickerGroup.getGroupName.
                stickers.addAll(repository.getStickersByGroup(group.getName()));
            }
            return stickers;
        });
    }

    /** Mosaics whose file has been downloaded. */
    public LiveData<List<Mosaic>> queryMosaicDownLoadedLiveData() {
        return new QueryLiveData<>(repository, repository::getDownloadedMosaics);
    }

    /** Poster covers of a group. */
    public LiveData<List<PosterSticker>> getMaterials(String groupName) {
        return new QueryLiveData<>(repository, () -> repository.getPosterCovers(groupName));
    }

    /** Splicing covers of a group. */
    public LiveData<List<DownloadableItem>> getPosters(String groupName) {
        return new QueryLiveData<>(repository, () -> repository.getSplicingCovers(groupName));
    }

    public LiveData<List<CutoutBackground>> queryCutoutBackgroundByGroupId(String groupName) {
        return new QueryLiveData<>(repository, () -> repository.getCutoutBackgrounds(groupName));
    }

    /**
     * hot 1 selects hot stencils; any other value selects the ones that are not hot.
     */
    public LiveData<List<CutoutStencil>> queryCutoutStencilByHot(int hot) {
        return new QueryLiveData<>(repository, () -> repository.getCutoutStencilsByHot(hot));
    }

    public LiveData<List<CutoutStencil>> queryCutoutStencilByGroupId(String groupName) {
        return new QueryLiveData<>(repository, () -> repository.getCutoutStencils(groupName));
    }
}
