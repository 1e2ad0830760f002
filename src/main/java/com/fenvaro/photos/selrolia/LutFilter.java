/*
 * Describes one LUT filter: its ids, group, titles, icon and table file names, plus flags for
 * download state, pending removal and a request id. The two constructors set where it comes from:
 * the XML one reads styled attributes and marks the filter local, the value-based one marks it
 * remote. Local filters get their table copied from assets into a cache file by copyAssetContent,
 * while remote ones point their icon and table at a fixed remote location that
 * LutFilterDownloadWorker fetches into the same cache file. contentCacheFile refuses any group and
 * table pair that resolves outside the luts directory.
 */
package com.fenvaro.photos.selrolia;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LutFilter extends AndroidResData implements Comparable<LutFilter> {
    private static final String TAG = "LutFilter";

    // 滤镜图像对应lut 'Id'
    private final int id;

    // 滤镜名称
    private final String name;

    // 滤镜分组ID(默认-1)
    private int groupId;
    // 滤镜对应lut滤镜分组名称
    private String groupName;

    // 滤镜显示标题
    private String title = null;
    // 滤镜显示标题默认值(优先采用 @getTitle获取)
    private final int titleId;
    /**
     * From the XML constructor this is the title resource's text, or an empty string when no title
     * is given.
     */
    private final String titleDefault;

    // 滤镜图标表示，图像缩略图
    private final String icon;

    // 滤镜效果，以lut 3D纹理格式内容表示
    private final String table;

    // 滤镜默认值，所属分组默认匹配程度
    private final float groupDefaultValue;

    // 排序优先级(默认-1)
    private int priority = -1;
    // 是否是热点
    private boolean isHot = false;
    // 是否是推荐
    private boolean recommend = false;
    // 是否需要付费
    private boolean forCharge = false;

    public LutFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Defaults: id and groupId -1, groupDefaultValue 0.5. name, groupName, icon and table must
        // be literal strings in the XML, since getNonResourceString returns null for a missing
        // attribute or a resource reference.
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleable.LutFilter, 0, 0);
        id = a.getInteger(Styleable.LutFilter_id, -1);
        groupId = a.getInteger(Styleable.LutFilter_groupId, -1);
        groupDefaultValue = a.getFloat(Styleable.LutFilter_groupDefaultValue, 0.5f);
        name = a.getNonResourceString(Styleable.LutFilter_name);
        groupName = a.getNonResourceString(Styleable.LutFilter_groupName);
        titleId = a.getResourceId(Styleable.LutFilter_title, 0);
        if (titleId != 0) {
            titleDefault = context.getString(titleId);
        } else {
            titleDefault = "";
        }
        icon = a.getNonResourceString(Styleable.LutFilter_icon);
        table = a.getNonResourceString(Styleable.LutFilter_table);

        // The TypedArray can't be used after recycle, so every read has to come before this.
        a.recycle();
        // Field initializers, including isRemoted = true, run before this body, so only this
        // assignment marks XML filters as local.
        isRemoted = false;
    }

    public LutFilter(int id,
                     String name,
                     int groupId,
                     int titleId,
                     String titleDefault,
                     String icon,
                     String table,
                     float groupDefaultValue,
                     int priority,
                     boolean isHot,
                     boolean recommend,
                     boolean forCharge
    ) {
        // Built from plain values instead of XML, so the base gets no context or attributes.
        super(null, null);

        this.isRemoted = true;
        // groupName is not a parameter, so it stays null until setGroupName is called;
        // LutFilterDownloadWorker sets it before building any path.
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.titleId = titleId;
        this.titleDefault = titleDefault;
        this.icon = icon;
        this.table = table;
        this.groupDefaultValue = groupDefaultValue;
        this.priority = priority;
        this.isHot = isHot;
        this.recommend = recommend;
        this.forCharge = forCharge;
    }

    public void deleteContent() {

    }

    public String contentCacheDir(Context context) {
        // Gives <cache root>/luts/<groupName>; unlike contentCacheFile it does no containment
        // check.
        return cacheRootDir(context) + File.separator + "luts" + File.separator + groupName;
    }

    /**
     * Picks the external files "Download" directory when external storage is mounted and it is
     * available, then the external cache directory, and finally the internal cache directory.
     */
    private String cacheRootDir(Context context) {
        String path = null;
        boolean needSelfDir = true;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)
                && context.getExternalFilesDir("Download") != null) {
            File fileDir = context.getExternalFilesDir("Download");
            if (fileDir != null) {
                path = fileDir.getPath();
                needSelfDir = false;
            }
        }
        if (needSelfDir) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
                path = cacheDir.getPath();
            } else {
                path = cacheDir.getPath();
            }
        }

        return path;
    }

    public String contentCacheFile(Context context) {
        // Example: groupName "warm" and table "a.png" give <root>/luts/warm/a.png. A groupName of
        // ".." would resolve to a sibling of luts and throw IllegalArgumentException. A null
        // groupName becomes the folder name "null".
        String lutsDir = cacheRootDir(context) + File.separator + "luts";
        String path = lutsDir + File.separator + groupName + File.separator + table;
        if (!isInside(new File(lutsDir), new File(path))) {
            throw new IllegalArgumentException("Invalid lut path: " + groupName + "/" + table);
        }
        return path;
    }

    private static boolean isInside(File base, File file) {
        try {
            // The trailing separator keeps a sibling such as "luts2" from passing the prefix test
            // against "luts", and the path "luts" itself doesn't pass either. A failed
            // canonicalization counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    // 本地滤镜：缓存中不存在时从assets复制lut资源
    void copyAssetContent(Context context) {
        // Remote filters get their table from LutFilterDownloadWorker, not from assets.
        if (isRemoted) {
            return;
        }
        File file = new File(contentCacheFile(context));
        // Any existing cache file counts as downloaded, and it is not copied again.
        downloaded = file.exists();
        if (downloaded) {
            return;
        }
        // If the directories can't be made, createNewFile throws and the catch below handles it.
        file.getParentFile().mkdirs();
        try {
            // A false result means the file appeared since the exists check, so this call leaves
            // it alone and downloaded stays false.
            if (!file.createNewFile()) {
                return;
            }
            // The asset path <group>/<table> mirrors the cache layout under luts.
            try (InputStream is = context.getAssets().open(groupName + "/" + table)) {
                try (OutputStream os = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
                // Set only after the whole asset has been written and the output closed.
                downloaded = true;
            }
        } catch (IOException ex) {
            // Removing the partial file lets the next call copy again instead of taking the file
            // as downloaded.
            file.delete();
            Log.e(TAG, "" + ex.getMessage());
        }
    }

    @Override
    public int compareTo(LutFilter o) {
        return 0;
    }

    public float getGroupDefaultValue() {
        return groupDefaultValue;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconPath() {
        String path;

        // Remote icons are fetched from the group's folder on the server, and local ones from the
        // group's folder in the app's assets through the android_asset file URI.
        if (isRemoted) {
            path = "https://storage.example/facamera/luts/" + groupName + "/" + icon;
        }
        else {
            path = "file:///android_asset/" + groupName + "/" + icon;
        }

        return path;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public String getTable() {
        return table;
    }

    /**
     * Local filters return the bare table file name; only remote ones get a full address.
     */
    public String getTableUrl() {
        String path = table;

        if (isRemoted) {
            path = "https://storage.example/facamera/luts/" + groupName + "/" + table;
        }

        return path;
    }

    public String getTitle() {
        return title == null ? titleDefault : title;
    }

    public String getTitleDefault() {
        return titleDefault;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public boolean isForCharge() {
        return forCharge;
    }

    public boolean isHot() {
        return isHot;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isRemoted() {
        return isRemoted;
    }

    public boolean isRemoveLater() {
        return removeLater;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    protected void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setRemoveLater(boolean removeLater) {
        this.removeLater = removeLater;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    // 是否已经下载滤镜对应lut资源
    private boolean downloaded = false;
    // 标记是否将被删除
    private boolean removeLater = false;

    // 一次有效请求的UUID(下载/更新使用)
    private String requestUUID = null;

    // 是否为远程资源
    private boolean isRemoted = true;
}
