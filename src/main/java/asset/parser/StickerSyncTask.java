/*
 * Imports the bundled sticker catalogue from the app assets into the cutout repository on a
 * background thread. Then it asks the callback to download the remote sticker groups. The asset
 * JSON carries a top-level version; if it matches the one saved in shared preferences, nothing is
 * read further. Otherwise each group and sticker is compared with the repository by id and version
 * code and sorted into add, update or delete lists. Those lists are written in batches, with new
 * stickers inserted one at a time. The version is saved only when every write succeeded, so a
 * failed import is tried again on the next run.
 */
package asset.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import poster.StickerGroup;
import poster.StickerItem;
import util2.IoUtils;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

public class StickerSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Cleared after use in onPostExecute, so the task does not keep the manager after it finishes.
     */
    private SyncCallback listener;
    public  StickerSyncTask(SyncCallback listener){
        this.listener = listener;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        // Uses the manager's static application context, so StickerManager must have been
        // constructed with a non-null context first; otherwise the task returns true without doing
        // anything.
        Context context = StickerManager.appContext;
        if (context != null) {
            CutoutRepositoryProvider provider = CutoutRepositoryProvider.getInstance(context);
            CutoutRepository repository = provider.getRepository();
            if (repository != null) {
                AssetManager assetManager = context.getAssets();
                try {
                    InputStream inputStream = assetManager.open("editor_stickers/appsticker.json");
                    String json;
                    try {
                        // The manual fallback below reads the stream in 1024-byte chunks into a
                        // buffer until read returns -1, then turns the bytes into the JSON string.
                        json = IoUtils.readToString(inputStream, "UTF-8");
                    } catch (NoClassDefFoundError e) {
                        // Read the stream manually when the helper class cannot be loaded
                        ByteArrayOutputStream result = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            result.write(buffer, 0, length);
                        }
                        json = result.toString();
                    }
                    JSONObject object = JSON.parseObject(json);
                    if (object != null) {
                        String versionCode = object.getString("versionCode");
                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // "0" is the default when nothing is saved yet, so on first run with an
                        // asset version of "3" the import goes ahead; once "3" is saved, later
                        // runs return here at once.
                        String version = sharedPreferences.getString("appStickerVersionCode", "0");
                        if (version.equals(versionCode)) {
                            return true;
                        }
                        // Starts as true, so an asset with no "stickerGroup" array skips all
                        // writes and still saves the version.
                        boolean written = true;
                        JSONArray groups = object.getJSONArray("stickerGroup");
                        if (null != groups) {
                            String prefix;
                            List<StickerGroup> addStickerGroupList = new ArrayList<>();
                            List<StickerGroup> updateStickerGroupList = new ArrayList<>();
                            List<StickerItem> addStickerItemList = new ArrayList<>();
                            List<StickerItem> updateStickerItemList = new ArrayList<>();
                            List<StickerItem> deleteStickerItemList = new ArrayList<>();
                            int groupSize = groups.size();
                            for (int i = 0; i < groupSize; ++i) {
                                JSONObject group = groups.getJSONObject(i);
                                if (null == group) {
                                    continue;
                                }

                                long groupId = group.getLong("id");
                                String name = group.getString("name");
                                String groupVersionCode = group.getString("versionCode");
                                StickerGroup stickerGroup = repository.getStickerGroup(groupId);
                                // Non-SVG paths are prefixed with this asset URI base so image
                                // loaders can open them; SVG items instead get the plain relative
                                // asset path.
                                String baseDir = "file:///android_asset/editor_stickers/";
                                // A group unknown to the repository is built fresh and enabled; a
                                // known group is only changed when its version code differs, and
                                // updating keeps its existing enabled flag.
                                if (stickerGroup == null) {
                                    // new group
                                    String thumbPath = baseDir + group.getString("thumbPath");
                                    long position = group.getLong("position");
                                    stickerGroup = new StickerGroup(groupId, "sticker", name);
                                    stickerGroup.setThumbPath(thumbPath);
                                    stickerGroup.setStatus(0);
                                    stickerGroup.setEnabled(true);
                                    stickerGroup.setVersionCode(groupVersionCode);
                                    stickerGroup.setPosition(position);
                                    addStickerGroupList.add(stickerGroup);
                                } else {
                                    if (!groupVersionCode.equals(stickerGroup.getVersionCode())) {
                                        String thumbPath = baseDir + group.getString("thumbPath");
                                        long position = group.getLong("position");
                                        stickerGroup.setName(name);
                                        stickerGroup.setThumbPath(thumbPath);
                                        stickerGroup.setStatus(0);
                                        stickerGroup.setVersionCode(groupVersionCode);
                                        stickerGroup.setPosition(position);
                                        updateStickerGroupList.add(stickerGroup);
                                    }
                                }
                                // Groups without a "sticker" array still get added or updated
                                // above; only their item loop is skipped.
                                JSONArray stickerItems = group.getJSONArray("sticker");
                                if (null == stickerItems) {
                                    continue;
                                }
                                int stickerItemSize = stickerItems.size();
                                for (int j = 0; j < stickerItemSize; ++j) {
                                    JSONObject item = stickerItems.getJSONObject(j);
                                    if (null == item) {
                                        continue;
                                    }
                                    long itemId = item.getLongValue("id");
                                    String itemVersionCode = item.getString("versionCode");
                                    StickerItem stickerItem = repository.getSticker(itemId);
                                    // A deleted item is queued for removal only if the repository
                                    // already has it; deleted ids that were never stored are
                                    // ignored.
                                    if (item.getBoolean("isDeleted")) {
                                        // delete item
                                        if (null != stickerItem) {
                                            deleteStickerItemList.add(stickerItem);
                                        }
                                    } else {
                                        long position = item.getLong("position");
                                        boolean isSvg = item.getBoolean("isSvg");
                                        prefix = baseDir;
                                        // With thumbPath "a.png" a non-SVG item gets the asset URI
                                        // base + "a.png", while an SVG item gets
                                        // "editor_stickers/a.png".
                                        if (isSvg) {
                                            prefix = "editor_stickers/";
                                        }
                                        if (null == stickerItem) {
                                            // new item
                                            String itemName = item.getString("name");
                                            String thumbPath = prefix + item.getString("thumbPath");
                                            String highRes = prefix + item.getString("highRes");
                                            stickerItem = new StickerItem(itemId, "sticker", itemName);
                                            stickerItem.setVersionCode(itemVersionCode);
                                            stickerItem.setGroupName(name);
                                            stickerItem.setThumbPath(thumbPath);
                                            stickerItem.setHighResPath(highRes);
                                            stickerItem.setEnabled(true);
                                            stickerItem.setSvg(isSvg);
                                            stickerItem.setStatus(0);
                                            stickerItem.setPosition(position);
                                            addStickerItemList.add(stickerItem);
                                        } else {
                                            String oldVersionCode = stickerItem.getVersionCode();
                                            // Unchanged version codes leave the stored item alone,
                                            // so matching items cause no write.
                                            if (!oldVersionCode.equals(itemVersionCode)) {
                                                String itemName = item.getString("name");
                                                String thumbPath = prefix + item.getString("thumbPath");
                                                String highRes = prefix + item.getString("highRes");
                                                stickerItem.setVersionCode(itemVersionCode);
                                                stickerItem.setName(itemName);
                                                stickerItem.setGroupName(name);
                                                stickerItem.setThumbPath(thumbPath);
                                                stickerItem.setSvg(isSvg);
                                                stickerItem.setStatus(0);
                                                stickerItem.setHighResPath(highRes);
                                                stickerItem.setPosition(position);
                                                updateStickerItemList.add(stickerItem);
                                            }
                                        }
                                    }
                                }
                            }
                            // Groups are written before items are inserted so new items find their
                            // group. A failure here skips the remaining batch calls but not the
                            // item inserts below, and leaves the version unsaved.
                            try {
                                repository.insertStickerGroups(addStickerGroupList);
                                repository.updateStickerGroups(updateStickerGroupList);
                                repository.updateStickers(updateStickerItemList);
                                repository.deleteStickers(deleteStickerItemList);
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                written = false;
                            }

                            // Each insert is tried on its own. If it throws but the sticker now
                            // exists by id, the row is overwritten with updateSticker. Only a
                            // failed insert with no stored row marks the import as not written.
                            for (StickerItem item : addStickerItemList) {
                                try {
                                    repository.insertSticker(item);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                    StickerItem stickerItem = repository.getSticker(item.getId());
                                    if (stickerItem != null) {
                                        repository.updateSticker(item);
                                    } else {
                                        written = false;
                                    }
                                }
                            }
                        }

                        // Saved only when the repository writes above succeeded, so a later run
                        // retries them.
                        if (written) {
                            sharedPreferences.edit().putString("appStickerVersionCode", versionCode).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }



    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        SyncCallback syncCallback = this.listener;
        if (syncCallback != null) {
            syncCallback.downloadStickerGroups();
        }
        this.listener = null;
    }
}
