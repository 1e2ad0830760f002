/*
 * Copies the free-background catalogue bundled in the app's assets into the repository on a
 * background thread, then starts the free collage config download through the callback on the UI
 * thread. doInBackground reads editor_frees/app_free.json whole and compares its top-level
 * versionCode with the value kept in shared preferences under appFreeVersionCode. Only when they
 * differ does it walk every group and the sticker list inside each, sorting entries into records
 * the repository lacks and known records whose own versionCode changed. Groups and changed
 * stickers are written in batches, then new stickers one at a time. The file version is saved only
 * when no write failed, and onPostExecute runs whatever the result.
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

import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;
import config.ConfigLoadHelper;
import poster.FreeGroup;
import poster.FreeSticker;
import util2.IoUtils;

/**
 * Async Task to parse the bundled editor_frees/app_free.json asset file
 */
public class FreeParserTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Set once by the constructor and cleared after its single use in onPostExecute, so the
     * finished task keeps no reference to it.
     */
    private ConfigLoadHelper callback;
    private final String logTag = "AppFreeParserTask";

    public FreeParserTask(ConfigLoadHelper callback) {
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
        // With no application context or no repository there is nothing to write into. Returning
        // true still lets onPostExecute start the config download, and because no version is
        // stored, the next run tries again.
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
            // A missing asset throws an IOException here, which the outer catch turns into a false
            // result without touching the stored version.
            InputStream inputStream = assetManager.open("editor_frees/app_free.json");

            String result;
            try {
                result = IoUtils.readString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                //use ByteArrayOutputStream instead in case of NoClassDefFoundError
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads in 1024-byte chunks and writes only the i bytes each read returned, so a
                // 2500-byte file is copied as 1024, 1024 and 452 bytes; read returns -1 once the
                // stream is exhausted.
                byte[] bytes = new byte[1024];
                int i;
                while ((i = inputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, i);
                }
                // toString() decodes with the platform default charset, not with the explicit
                // UTF-8 passed to readString above.
                result = byteArrayOutputStream.toString();
            }

            // When parsing yields null, nothing is written and the method still returns true.
            JSONObject jobject = JSON.parseObject(result);

            if (jobject != null) {
                String versionCode = jobject.getString("versionCode");

                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // The stored code defaults to "0", so on a first run the file is processed unless
                // its own versionCode is "0". Example: stored "3" and file "4" differ, so the
                // whole file is walked; stored "4" and file "4" skip everything, even entries
                // whose own versions changed.
                String lastCode = sp.getString("appFreeVersionCode", "0");

                if (!lastCode.equals(versionCode)) {
                    // Starts true and is cleared by any write that fails without being recovered;
                    // it alone decides whether the file version is saved at the end.
                    boolean written = true;
                    JSONArray jarray = jobject.getJSONArray("freeGroup");

                    if (jarray != null) {
                        // groups and stickers collect records not yet in the repository; groupsDB
                        // and stickersDB collect existing records that were changed in place
                        // because their versionCode moved.
                        List<FreeGroup> groups = new ArrayList<>();
                        List<FreeGroup> groupsDB = new ArrayList<>();

                        List<FreeSticker> stickers = new ArrayList<>();
                        List<FreeSticker> stickersDB = new ArrayList<>();

                        for (int i = 0, n = jarray.size(); i < n; i ++) {
                            JSONObject jgroup = jarray.getJSONObject(i);

                            if (jgroup != null) {
                                // getInteger returns an Integer that is unboxed and widened to
                                // long here, so an entry without "id" throws and ends the whole
                                // pass through the outer catch.
                                long groupId = jgroup.getInteger("id");
                                String gName = jgroup.getString("name");
                                String gVersion = jgroup.getString("versionCode");

                                // An existing group is matched by id alone. When its versionCode
                                // differs, only paths, type, version and position are refreshed,
                                // and its stored name and free flag stay as they are.
                                FreeGroup g = repository.getFreeGroup(groupId);

                                if (g == null) {
                                    String gThumbPath = "file:///android_asset/editor_frees/" +
                                            jgroup.getString("thumbPath");
                                    String gHighRes = "file:///android_asset/editor_frees/" +
                                            jgroup.getString("highRes");
                                    int gPosition = jgroup.getInteger("position");

                                    // Each new group gets the category string "free_background",
                                    // type 0, the free flag and the version and position read from
                                    // its JSON entry.
                                    FreeGroup model = new FreeGroup(groupId, "free_background", gName);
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
                                        String gThumbPath = "file:///android_asset/editor_frees/" +
                                                jgroup.getString("thumbPath");
                                        String gHighRes = "file:///android_asset/editor_frees/" +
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

                                // The sticker list is walked whether the group was new, changed or
                                // unchanged, so a sticker whose own versionCode moved is updated
                                // even when its group is left alone.
                                JSONArray jSArray = jgroup.getJSONArray("freeSticker");
                                if (jSArray != null) {
                                    for (int j = 0, l = jSArray.size(); j < l; j++) {
                                        JSONObject jsticker = jSArray.getJSONObject(j);

                                        if (jsticker != null) {
                                            long stickerId = jsticker.getInteger("id");
                                            String sName = jsticker.getString("name");
                                            String sVersion = jsticker.getString("versionCode");

                                            FreeSticker s = repository.getFreeSticker(stickerId);

                                            if (s == null) {
                                                int sPosition = jsticker.getInteger("position");
                                                String sThumbPath = "file:///android_asset/editor_frees/" +
                                                        jsticker.getString("thumbPath");
                                                String sHighRes = "file:///android_asset/editor_frees/" +
                                                        jsticker.getString("highRes");

                                                // A new sticker takes the name of the group it is
                                                // listed under; an updated sticker keeps its stored
                                                // group name and free flag.
                                                FreeSticker model = new FreeSticker(stickerId, "free_background", sName);
                                                model.setVersionCode(sVersion);
                                                model.setGroupName(gName);
                                                model.setThumbPath(sThumbPath);
                                                model.setHighResPath(sHighRes);
                                                model.setFree(true);
                                                model.setType(0);
                                                model.setPosition(sPosition);
                                                stickers.add(model);
                                            } else {
                                                if (!s.getVersionCode().equals(sVersion)) {
                                                    //version has been updated
                                                    int sPosition = jsticker.getInteger("position");
                                                    String sThumbPath = "file:///android_asset/editor_frees/" +
                                                            jsticker.getString("thumbPath");
                                                    String sHighRes = "file:///android_asset/editor_frees/" +
                                                            jsticker.getString("highRes");

                                                    s.setVersionCode(sVersion);
                                                    s.setThumbPath(sThumbPath);
                                                    s.setType(0);
                                                    s.setHighResPath(sHighRes);
                                                    s.setPosition(sPosition);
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
                            // A failure in these batch writes is printed and processing
                            // continues, but the file version is then not recorded, so a later
                            // run repeats the writes.
                            repository.resetPending(groups);

                            // Only records whose versionCode differed reach these updates;
                            // unchanged entries are never rewritten.
                            repository.updateFreeGroups(groupsDB);
                            repository.updateFreeStickers(stickersDB);
                        } catch (Exception e) {
                            e.printStackTrace();
                            written = false;
                        }

                        //insert newly added stickers
                        FreeSticker tmpSticker;
                        // New stickers are added one by one so a single failing insert can be
                        // handled without dropping the others.
                        for (int i = 0; i < stickers.size(); i ++) {
                            tmpSticker = stickers.get(i);
                            try {
                                repository.addFreeSticker(tmpSticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //already stored: update it instead
                                if (repository.getFreeSticker(tmpSticker.getId()) != null) {
                                    // An insert that fails for a sticker that can still be read
                                    // back by id falls back to updating it with the parsed values.
                                    // If it cannot be found, written is cleared so the file is
                                    // parsed again next run. An exception thrown by this update
                                    // leaves the loop and makes the method return false.
                                    repository.updateFreeSticker(tmpSticker);
                                } else {
                                    written = false;
                                }
                            }
                        }
                    }

                    // This is recorded only when all writes succeeded. It is also reached
                    // when the file has no "freeGroup" array.
                    if (written) {
                        sp.edit().putString("appFreeVersionCode", versionCode).apply();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from opening, parsing or writing ends the pass with false; writes
            // already made remain, and the stored version is left unchanged.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null) {
            // The download starts whether doInBackground returned true or false.
            callback.downloadFreeCollageConfig();
        }
        callback = null;
    }
}
