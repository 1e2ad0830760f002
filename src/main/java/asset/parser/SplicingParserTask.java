/*
 * Imports the splicing-cover catalogue bundled as editor_splicings/app_splicing.json into the
 * repository on a background thread, then starts the splicing config download through the callback
 * on the UI thread. The file's top-level versionCode is compared with the code stored under
 * appSplicingVersionCode, and each group with its sticker list is walked only when they differ.
 * New entries become SplicingGroup and PosterItem records; stored ones whose own versionCode
 * changed are updated in place. Group inserts and all updates run as batches, new stickers are
 * added singly, and the file version is recorded only when no write failed.
 */
package asset.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;
import poster.PosterItem;
import poster.SplicingGroup;
import util2.IoUtils;

/**
 * Async Task to parse the bundled editor_splicings/app_splicing.json asset file
 */
public class SplicingParserTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Called once from onPostExecute and then dropped, so the task no longer refers to the loader
     * afterwards.
     */
    private StickerConfigLoader callback;
    private final String logTag = "AppSplicingParserTask";

    public SplicingParserTask(StickerConfigLoader callback) {
        super();
        this.callback = callback;
    }

    /**
     * Doing background task
     *
     * Reads the asset JSON and, when its versionCode differs from the stored one,
     * inserts new groups and stickers and updates those whose versionCode changed.
     *
     * @param voids unused
     * @return false if the asset could not be read or processed; true otherwise
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        // A missing context or repository counts as success. Nothing is read, no version is
        // stored, so a later run retries, and the splicing config download still starts.
        Context context = StickerManager.appContext;
        if (context == null) {
            return true;
        }
        CutoutRepository repository = CutoutRepositoryProvider.getInstance(context).getRepository();
        if (repository == null) {
            return true;
        }

        AssetManager assetManager = context.getAssets();
        try {
            // A missing asset throws an IOException that the outer catch turns into false, leaving
            // the stored version as it was.
            InputStream inputStream = assetManager.open("editor_splicings/app_splicing.json");

            String result;
            try {
                result = IoUtils.readString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                //use ByteArrayOutputStream instead in case of NoClassDefFoundError
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies in 1024-byte chunks, writing only as many bytes as each read returned; a
                // 3000-byte file arrives as 1024, 1024 and 952 bytes before read returns -1.
                byte[] bytes = new byte[1024];
                int i;
                while ((i = inputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, i);
                }
                // toString() decodes with the platform default charset, not the UTF-8 named to
                // readString.
                result = byteArrayOutputStream.toString();
            }

            // If parsing gives null, no work is done and the method still returns true.
            JSONObject jobject = JSON.parseObject(result);

            if (jobject != null) {
                String versionCode = jobject.getString("versionCode");

                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // The default "0" makes a first run process the file unless the file itself
                // declares versionCode "0". With equal codes the whole file is skipped, even if
                // entries inside it changed.
                String lastCode = sp.getString("appSplicingVersionCode", "0");

                if (!lastCode.equals(versionCode)) {
                    // Cleared only when a new sticker can neither be inserted nor found
                    // afterwards; batch failures rethrow instead of clearing it.
                    boolean written = true;
                    JSONArray jarray = jobject.getJSONArray("splicingGroup");

                    if (jarray != null) {
                        // groups and stickers gather records the repository lacks; groupsDB and
                        // stickersDB gather stored records already changed in place because their
                        // versionCode differed.
                        List<SplicingGroup> groups = new ArrayList<>();
                        List<SplicingGroup> groupsDB = new ArrayList<>();

                        List<PosterItem> stickers = new ArrayList<>();
                        List<PosterItem> stickersDB = new ArrayList<>();

                        for (int i = 0, n = jarray.size(); i < n; i ++) {
                            JSONObject jgroup = jarray.getJSONObject(i);

                            if (jgroup != null) {
                                // getInteger gives an Integer that is unboxed to long, so an entry
                                // without "id" throws and ends the pass with false.
                                long gId = jgroup.getInteger("id");
                                String gName = jgroup.getString("name");
                                String gVersion = jgroup.getString("versionCode");

                                // Groups are matched by id; a changed group gets new paths, type,
                                // version and position, while its stored name and free flag
                                // remain.
                                SplicingGroup g = repository.getSplicingGroup(gId);

                                if (g == null) {
                                    String gThumbPath = "file:///android_asset/editor_splicings/" +
                                            jgroup.getString("thumbPath");
                                    String gHighRes = "file:///android_asset/editor_splicings/" +
                                            jgroup.getString("highRes");
                                    int gPosition = jgroup.getInteger("position");

                                    // New groups get the category string "splicing_cover", type 0
                                    // and the free flag.
                                    SplicingGroup model = new SplicingGroup(gId, "splicing_cover", gName);
                                    model.setThumbPath(gThumbPath);
                                    model.setType(0);
                                    model.setHighResPath(gHighRes);
                                    model.setFree(true);
                                    model.setVersionCode(gVersion);
                                    model.setPosition(gPosition);
                                    groups.add(model);
                                } else {
                                    if (!gVersion.equals(g.getVersionCode())) {
                                        //version has been updated
                                        String gThumbPath = "file:///android_asset/editor_splicings/" +
                                                jgroup.getString("thumbPath");
                                        String gHighRes = "file:///android_asset/editor_splicings/" +
                                                jgroup.getString("highRes");
                                        int gPosition = jgroup.getInteger("position");

                                        g.setThumbPath(gThumbPath);
                                        g.setType(0);
                                        g.setHighResPath(gHighRes);
                                        g.setVersionCode(gVersion);
                                        g.setPosition(gPosition);
                                        groupsDB.add(g);
                                    }
                                }

                                // Sticker entries are examined whether their group was new,
                                // changed or unchanged, so a sticker's own version change is
                                // picked up regardless of the group.
                                JSONArray jSArray = jgroup.getJSONArray("splicingSticker");
                                if (jSArray != null) {
                                    for (int j = 0, l = jSArray.size(); j < l; j++) {
                                        JSONObject jsticker = jSArray.getJSONObject(j);

                                        if (jsticker != null) {
                                            long stickerId = jsticker.getInteger("id");
                                            String sName = jsticker.getString("name");
                                            String sVersion = jsticker.getString("versionCode");

                                            PosterItem s = repository.getSplicingSticker(stickerId);

                                            if (s == null) {
                                                int sPosition = jsticker.getInteger("position");
                                                int sIsHot = jsticker.getInteger("isHot");
                                                // isSvg and isHot are integer flags: isSvg 0 marks
                                                // the item raster and any other value non-raster;
                                                // isHot non-zero marks it hot. A missing flag throws
                                                // when unboxed.
                                                int sIsSvg = jsticker.getInteger("isSvg");
                                                String sThumbPath =  "file:///android_asset/editor_splicings/" +
                                                        jsticker.getString("thumbPath");
                                                String sHighRes = "file:///android_asset/editor_splicings/" +
                                                        jsticker.getString("highRes");

                                                // Each new item records the name of the group it is
                                                // listed under, type 0 and the free flag.
                                                PosterItem model = new PosterItem(stickerId, "splicing_cover", sName);
                                                model.setVersionCode(sVersion);
                                                model.setGroupName(gName);
                                                model.setThumbPath(sThumbPath);
                                                model.setHighResPath(sHighRes);
                                                model.setFree(true);
                                                model.setType(0);
                                                model.setPosition(sPosition);
                                                model.setHot(sIsHot != 0);
                                                model.setRaster(sIsSvg == 0);
                                                stickers.add(model);
                                            } else {
                                                if (!s.getVersionCode().equals(sVersion)) {
                                                    //version has been updated
                                                    int sPosition = jsticker.getInteger("position");
                                                    int sIsHot = jsticker.getInteger("isHot");
                                                    int sIsSvg = jsticker.getInteger("isSvg");
                                                    String sThumbPath =  "file:///android_asset/editor_splicings/" +
                                                            jsticker.getString("thumbPath");
                                                    String sHighRes = "file:///android_asset/editor_splicings/" +
                                                            jsticker.getString("highRes");

                                                    // An updated item refreshes version, paths, type,
                                                    // position, hot and raster state but keeps its
                                                    // stored group name and free flag.
                                                    s.setVersionCode(sVersion);
                                                    s.setThumbPath(sThumbPath);
                                                    s.setType(0);
                                                    s.setHighResPath(sHighRes);
                                                    s.setPosition(sPosition);
                                                    s.setHot(sIsHot != 0);
                                                    s.setRaster(sIsSvg == 0);
                                                    stickersDB.add(s);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //group and sticker has been changed
                        try {
                            // A failure in these batch writes is logged and rethrown, so the file
                            // version is not recorded and the next run parses the file again.
                            repository.insertSplicingGroups(groups);

                            // Only records whose versionCode differed are passed here; unchanged
                            // entries are left as stored.
                            repository.updateSplicingGroups(groupsDB);
                            repository.updateSplicingStickers(stickersDB);
                        } catch (Exception e) {
                            Log.e(logTag, "onChanged e=" + e.getMessage());
                            e.printStackTrace();
                            // Rethrowing skips the sticker inserts below and reaches the outer
                            // catch, which returns false.
                            throw e;
                        }

                        //insert newly added stickers
                        PosterItem tmpSticker;
                        // Items are inserted one at a time so a failure on one does not stop the
                        // others.
                        for (int i = 0; i < stickers.size(); i ++) {
                            tmpSticker = stickers.get(i);
                            try {
                                repository.addSplicingSticker(tmpSticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //already stored: update it instead
                                if (repository.getSplicingSticker(tmpSticker.getId()) != null) {
                                    // If the insert fails but the item can be read back by id, it
                                    // is updated with the parsed values; otherwise written is
                                    // cleared so the file is processed again next run. An
                                    // exception from this update leaves the loop and makes the
                                    // method return false.
                                    repository.updateSplicingSticker(tmpSticker);
                                } else {
                                    written = false;
                                }
                            }
                        }
                    }

                    // This is recorded only when every write succeeded. It is also reached
                    // when "splicingGroup" is absent.
                    if (written) {
                        sp.edit().putString("appSplicingVersionCode", versionCode).apply();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from reading, parsing or writing ends with false; earlier writes
            // remain and the stored version is unchanged.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (callback != null) {
            // The download starts whether doInBackground returned true or false.
            callback.downloadSplicingConfig();
        }
        callback = null;
    }
}
