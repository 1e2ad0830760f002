/*
 * Loads the poster-cover catalogue bundled as editor_posters/app_poster.json into the repository
 * on a background thread, then asks the listener to refresh on the UI thread. The file's top-level
 * versionCode is compared with the value stored under appPosterVersionCode, and only when they
 * differ is each group and its sticker list walked. Entries unknown to the repository become new
 * PosterGroup and PosterSticker records; known entries whose own versionCode changed are updated
 * in place. Groups and changed stickers go to the repository in batches, new stickers one at a
 * time, and the file version is stored only when none of those writes failed.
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
import poster.PosterGroup;
import poster.PosterSticker;
import util2.IoUtils;

/**
 * Async Task to parse the bundled editor_posters/app_poster.json asset file
 */
public class PosterParserTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Used once in onPostExecute and then set to null, so the listener is not kept after the task
     * completes.
     */
    private StickerRefreshListener callback;
    private final String logTag = "AppPosterParserTask";

    public PosterParserTask(StickerRefreshListener callback) {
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
        // Without an application context or a repository nothing is read or stored, but true is
        // returned so the listener still refreshes; with no version saved, a later run processes
        // the file.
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
            // Opening a missing asset throws an IOException, which the outer catch turns into
            // false with the stored version untouched.
            InputStream inputStream = assetManager.open("editor_posters/app_poster.json");

            String result;
            try {
                result = IoUtils.readString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                //use ByteArrayOutputStream instead in case of NoClassDefFoundError
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks, writing only the count each read
                // returned; a 1500-byte file arrives as 1024 then 476 bytes, and read returns -1
                // at the end.
                byte[] bytes = new byte[1024];
                int i;
                while ((i = inputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, i);
                }
                // toString() decodes with the platform default charset instead of the UTF-8 named
                // above.
                result = byteArrayOutputStream.toString();
            }

            // A null parse result skips all work and the method still returns true.
            JSONObject jobject = JSON.parseObject(result);

            if (jobject != null) {
                String versionCode = jobject.getString("versionCode");


                SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // Defaults to "0" when nothing was stored yet, so a first run handles the file
                // unless it declares versionCode "0". Equal codes skip the whole file, even if
                // single entries inside it changed.
                String lastCode = sp.getString("appPosterVersionCode", "0");

                if (!lastCode.equals(versionCode)) {
                    // Cleared by any write that fails without recovery; only while it stays true
                    // is the file version saved.
                    boolean written = true;
                    JSONArray jarray = jobject.getJSONArray("posterGroup");

                    if (jarray != null) {
                        // groups and stickers hold records new to the repository; groupsDB and
                        // stickersDB hold stored records already modified in place because their
                        // versionCode differed.
                        List<PosterGroup> groups = new ArrayList<>();
                        List<PosterGroup> groupsDB = new ArrayList<>();

                        List<PosterSticker> stickers = new ArrayList<>();
                        List<PosterSticker> stickersDB = new ArrayList<>();

                        for (int i = 0, n = jarray.size(); i < n; i ++) {
                            JSONObject jgroup = jarray.getJSONObject(i);

                            if (jgroup != null) {
                                // The Integer from getInteger is unboxed to long, so an entry
                                // lacking "id" throws and the outer catch ends the pass with
                                // false.
                                long gId = jgroup.getInteger("id");
                                String gName = jgroup.getString("name");
                                String gVersion = jgroup.getString("versionCode");

                                // Groups are matched by id; a changed group has its paths, type,
                                // version and position refreshed while its stored name and free
                                // flag are kept.
                                PosterGroup g = repository.getPosterGroup(gId);

                                if (g == null) {
                                    String gThumbPath = "file:///android_asset/editor_posters/" +
                                            jgroup.getString("thumbPath");
                                    String gHighRes = "file:///android_asset/editor_posters/" +
                                            jgroup.getString("highRes");
                                    int gPosition = jgroup.getInteger("position");

                                    // Each new group is created with the category string
                                    // "poster_cover", type 0 and the free flag set.
                                    PosterGroup model = new PosterGroup(gId, "poster_cover", gName);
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
                                        String gThumbPath = "file:///android_asset/editor_posters/" +
                                                jgroup.getString("thumbPath");
                                        String gHighRes = "file:///android_asset/editor_posters/" +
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

                                // The sticker list is checked whatever happened to its group, so a
                                // sticker with a new versionCode is updated even when its group is
                                // unchanged.
                                JSONArray jSArray = jgroup.getJSONArray("posterSticker");
                                if (jSArray != null) {
                                    for (int j = 0, l = jSArray.size(); j < l; j++) {
                                        JSONObject jsticker = jSArray.getJSONObject(j);

                                        if (jsticker != null) {
                                            long stickerId = jsticker.getInteger("id");
                                            String sName = jsticker.getString("name");
                                            String sVersion = jsticker.getString("versionCode");

                                            PosterSticker s = repository.getPosterSticker(stickerId);

                                            if (s == null) {
                                                int sPosition = jsticker.getInteger("position");
                                                // isHot is an integer flag: any non-zero value marks
                                                // the sticker hot, 0 leaves it not hot. Like id, a
                                                // missing isHot throws when unboxed.
                                                int sIsHot = jsticker.getInteger("isHot");
                                                // Unlike highRes, the sticker thumbPath is stored
                                                // exactly as the JSON gives it, with no asset prefix
                                                // added.
                                                String sThumbPath =  jsticker.getString("thumbPath");
                                                String sHighRes = "file:///android_asset/editor_posters/" +
                                                        jsticker.getString("highRes");

                                                // New stickers carry the name of the group they are
                                                // listed under, type 0 and the free flag.
                                                PosterSticker model = new PosterSticker(stickerId, "poster_cover", sName);
                                                model.setVersionCode(sVersion);
                                                model.setGroupName(gName);
                                                model.setThumbPath(sThumbPath);
                                                model.setHighResPath(sHighRes);
                                                model.setFree(true);
                                                model.setType(0);
                                                model.setPosition(sPosition);
                                                model.setHot(sIsHot != 0);
                                                stickers.add(model);
                                            } else {
                                                if (!s.getVersionCode().equals(sVersion)) {
                                                    //version has been updated
                                                    int sPosition = jsticker.getInteger("position");
                                                    int sIsHot = jsticker.getInteger("isHot");
                                                    String sThumbPath =  jsticker.getString("thumbPath");
                                                    String sHighRes = "file:///android_asset/editor_posters/" +
                                                            jsticker.getString("highRes");

                                                    // An updated sticker has its free flag and hot state
                                                    // refreshed along with version, paths, type and
                                                    // position, but keeps its stored group name.
                                                    s.setVersionCode(sVersion);
                                                    s.setThumbPath(sThumbPath);
                                                    s.setType(0);
                                                    s.setHighResPath(sHighRes);
                                                    s.setPosition(sPosition);
                                                    s.setFree(true);
                                                    s.setHot(sIsHot != 0);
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
                            // A failure in these batch writes is logged and the pass continues,
                            // but the file version is then not recorded, so a later run retries
                            // these writes.
                            repository.insertPosterGroups(groups);

                            // Only entries whose versionCode differed are passed to these updates;
                            // unchanged entries are not rewritten.
                            repository.updatePosterGroups(groupsDB);
                            repository.updatePosterStickers(stickersDB);
                        } catch (Exception e) {
                            // The message is logged under logTag before the stack trace is
                            // printed.
                            Log.e(logTag, "onChanged e=" + e.getMessage());
                            e.printStackTrace();
                            written = false;
                        }

                        //insert newly added stickers
                        PosterSticker tmpSticker;
                        // Each new sticker is inserted separately so one failure does not stop the
                        // rest.
                        for (int i = 0; i < stickers.size(); i ++) {
                            tmpSticker = stickers.get(i);
                            try {
                                repository.addPosterSticker(tmpSticker);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //already stored: update it instead
                                if (repository.getPosterSticker(tmpSticker.getId()) != null) {
                                    // When the insert fails but the sticker can be read back by
                                    // id, it is updated with the parsed values instead. If it
                                    // cannot be found, written is cleared so the file is handled
                                    // again later. An exception from this update escapes the loop
                                    // and the method returns false.
                                    repository.updatePosterSticker(tmpSticker);
                                } else {
                                    written = false;
                                }
                            }
                        }
                    }

                    // This is recorded only when every write succeeded. It is also reached
                    // when "posterGroup" is absent.
                    if (written) {
                        sp.edit().putString("appPosterVersionCode", versionCode).apply();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from reading, parsing or writing yields false; earlier writes are kept
            // and the stored version stays as it was.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if (callback != null) {
            // The refresh is requested whether or not the parse succeeded.
            callback.refresh();
        }
        callback = null;
    }
}
