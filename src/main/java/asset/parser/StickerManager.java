/*
 * Keeps one shared manager that starts every sticker and collage config job at app start, and
 * holds a static key-to-URL map for other code to read. getInstance creates the instance, stores
 * the application context in a static field, and sets the region flag that picks download hosts.
 * startSync then starts the bundled sticker import, three parser tasks (each handed this instance
 * as its callback) and the cutout and mosaic config downloads. It also starts a thread that
 * fetches localized strings. Each download method picks a primary and a fallback URL and enqueues
 * a download worker, passing along a key and the parser worker class for that config type.
 */
package asset.parser;

import android.content.Context;

import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutBackgroundConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.CutoutStencilConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.MosaicConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker;
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork;

import app.download.StringsDownloader;
import common.AppConfig;
import common.StorageUtils;
import locale.LocaleUtils;
import config.ConfigLoadHelper;

import java.util.HashMap;
import java.util.Locale;

public class StickerManager implements SyncCallback, ConfigLoadHelper, StickerRefreshListener , StickerConfigLoader {
    /**
     * Static, so every instance shares one map, and each constructor call replaces it with an
     * empty one; only putConfigValue and getConfigValue touch it here.
     */
    public static HashMap<String,String> configValues ;
    public static StickerManager instance;
    /**
     * Static so StickerSyncTask can read it without holding a reference; it stays null if the
     * manager was built with a null context, and the sync task then does no work.
     */
    public static Context appContext;
    public StickerManager(Context context){
        if(context!=null){
            // The application context is stored rather than the one passed in, so this long-lived
            // static field does not hold on to an Activity.
            appContext= context.getApplicationContext();
        }
        configValues = new HashMap<>();
    }
    /**
     * Builds the instance only on the first call, so later callers' contexts are ignored, but the
     * region flag is overwritten on every call; the last caller's flag decides which hosts later
     * download calls use.
     */
    public static StickerManager getInstance(Context context, Boolean isChina){
        if(instance ==null){
            instance = new StickerManager(context);
        }
        AppConfig.isChina = isChina;
        return instance;
    }
    /**
     * All four AsyncTasks are started here; with the platform's default serial executor their
     * background work runs one after another in this order, while the cutout, mosaic and strings
     * jobs are started right away.
     */
    public void startSync(){
        StickerSyncTask stickerSyncTask = new StickerSyncTask(this);
        stickerSyncTask.execute();
        FreeParserTask freeParserTask = new FreeParserTask(this);
        freeParserTask.execute();
        PosterParserTask posterParserTask = new PosterParserTask(this);
        posterParserTask.execute();
        SplicingParserTask splicingParserTask = new SplicingParserTask(this);
        splicingParserTask.execute();
        downloadCutoutConfigs();
        downloadMosaicConfig();
        // With a default locale of Germany the country key is "DE", so the URL becomes the strings
        // base URL + "DE/strings.xml"; unsupported countries start no download.
        String countryKey = Locale.getDefault().getCountry();
        if (LocaleUtils.isSupportedCountry(countryKey)) {
            String stringsUrl = StorageUtils.getStringsBaseUrl() + countryKey + "/strings.xml";
            StringsDownloader stringsDownloader = new StringsDownloader(appContext, stringsUrl, countryKey);
            new Thread(stringsDownloader).start();
        }
    }
    @Override
    public void downloadSplicingConfig(){
        String defaultConfigUrl;
        String defaultConfigUrlGo;
        if(AppConfig.isChina){
            defaultConfigUrl = "https://assets-cn.example/photolib/splicing_collage/splicing.json";
            defaultConfigUrlGo = "https://assets-cn.example/photolib/splicing_collage/splicing.json";
        }else{
            defaultConfigUrl = "https://assets-global.example/photolib/splicing_collage/splicing.json";
            defaultConfigUrlGo = "https://assets-mirror.example/photolib/splicing_collage/splicing.json";
        }
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,defaultConfigUrl,
                defaultConfigUrlGo,
                "splicing_cover", SplicingCollageConfigParserWorker.class);
    }
    @Override
    public void downloadFreeCollageConfig() {
        String defaultConfigUrl;
        String defaultConfigUrlGo;
        if(AppConfig.isChina){
            defaultConfigUrl = "https://assets-cn.example/photolib/background_free_collage_test/free.json";
            defaultConfigUrlGo = "https://assets-cn.example/photolib/background_free_collage_test/free.json";
        }else{
            defaultConfigUrl = "https://assets-global.example/photolib/background_free_collage_test/free.json";
            defaultConfigUrlGo = "https://assets-mirror.example/photolib/background_free_collage_test/free.json";
        }
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,defaultConfigUrl,
                defaultConfigUrlGo,"free_background",
                FreeCollageConfigParserWorker.class);
    }

    @Override
    public void refresh() {
        String defaultConfigUrl;
        String defaultConfigUrlGo;
        if(AppConfig.isChina){
            defaultConfigUrl = "https://assets-cn.example/photolib/poster_collage/poster_2.json";
            defaultConfigUrlGo = "https://assets-cn.example/photolib/poster_collage/poster_2.json";
        }else{
            defaultConfigUrl = "https://assets-global.example/photolib/poster_collage/poster_2.json";
            defaultConfigUrlGo = "https://assets-mirror.example/photolib/poster_collage/poster_2.json";
        }
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,defaultConfigUrl,
                defaultConfigUrlGo,"poster_cover",
                PosterCollageConfigParserWorker.class);
    }

    @Override
    public void downloadStickerGroups() {
        String defaultConfigUrl;
        String defaultConfigUrlGo;
        if(AppConfig.isChina){
            defaultConfigUrl = "https://assets-cn.example/photolib/STICKER/sticker_groups_cn.json";
            defaultConfigUrlGo = "https://assets-cn.example/photolib/STICKER/sticker_groups_cn.json";
        }else{
            defaultConfigUrl = "https://assets-global.example/photolib/STICKER/sticker_groups.json";
            defaultConfigUrlGo = "https://assets-mirror.example/photolib/STICKER/sticker_groups.json";
        }
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,defaultConfigUrl,
                defaultConfigUrlGo,"sticker",
                StickerGroupConfigFileParserWork.class);
    }

    /**
     * Unlike the region-aware methods, both cutout configs always use the global host with the
     * mirror as fallback, whatever the region flag says.
     */
    private void downloadCutoutConfigs() {
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,"https://assets-global.example/photolib/background_cutout/cutout_background_1.json",
                "https://assets-mirror.example/photolib/background_cutout/cutout_background_1.json","cutout_background",
                CutoutBackgroundConfigParserWorker.class);
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,"https://assets-global.example/photolib/cutout_stencil/cutout_stencil_1.json",
                "https://assets-mirror.example/photolib/cutout_stencil/cutout_stencil_1.json","cutout_stencil",
                CutoutStencilConfigParserWorker.class);
    }

    /**
     * 设置每个配置文件键值对
     */
    public void putConfigValue(String key,String url) {
        // A null URL is dropped, so any value already stored for the key stays in place.
        if(url==null){
            return;
        }
        String urlTemp = configValues.get(key);
        if(urlTemp!=null){
            configValues.remove(key);
        }
        configValues.put(key,url);
    }

    private void downloadMosaicConfig() {
        // Enqueues the mosaic config under the key "mosaic", always from the global host with the
        // mirror as fallback.
        DownLoadConfigFileWorker.enqueueConfigWork(appContext,"https://assets-global.example/photolib/mosaic/mosaic.json",
                "https://assets-mirror.example/photolib/mosaic/mosaic.json","mosaic",
                MosaicConfigParserWorker.class);
    }

    /**
     * 获取配置的内容
     */
    public String getConfigValue(String key) {
        // A null key returns null without a lookup; an unknown key also gives null.
        if(key==null){
            return null;
        }
        return configValues.get(key);
    }
}
