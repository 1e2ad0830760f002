/*
 * Builds the final edited bitmap in the background. doInBackground walks a request tree through
 * renderLayers, which loads each image with Glide, replays the edit history's recent steps on it,
 * applies the current step's filters and the saved crop, and then wraps the bitmap in an EditItem
 * made by the LayerStack. FilterEngine reports renders back to this task as its listener, so
 * onRendered can replace the bitmap afterwards and push it down the same completion path.
 * Completion and cancellation both hand the item to the request's BitmapConsumer and then finish
 * the request, and release() frees the FilterEngine the constructor creates.
 */
package common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.crop.CropParameter;
import app.filter.SketchFilterItem;
import app.filter.effects.CoverFilter;
import app.filter.effects.MosaicFilter;
import app.filter.effects.SmootherFilter;
import app.imageprocess.FilterEngine;
import app.imageprocess.RenderListener;
import app.task.BaseTask;
import common.request.Request;
import app.task.TaskCallback;
import app.util.BitmapUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 生成最终效果图的异步任务
 */
public class FinalImageTask extends BaseTask<Element, Void, EditItem>
                        implements RenderListener {
    /**
     * Bitmap-only Glide builder created once; each load applies the per-request options on top of
     * it.
     */
    private final RequestBuilder<Bitmap> glideManager;
    private EditHistory project;
    private EditItem processedResult;
    private LayerStack resultFactory;
    private SmootherFilter handEffect;
    private MosaicFilter mosaicProcessor;
    private CoverFilter doubleExposure;
    private FilterEngine overlayRenderer = null;
    /**
     * Upper bound for either side of a fixed-size load; larger requested sizes are clamped to it.
     */
    private int maxTextureSize = 4096;
    /**
     * Starts at 4096, but the constructor overwrites it with the display's shorter side, which
     * scale-relative loads multiply.
     */
    private int screenSize = 4096;
    /**
     * Rewritten from each type-1 EditResult and decides which loading branch renderLayers takes.
     */
    private boolean useUriSource = false;
    private RequestOptions requestOptions;
    private Context context;

    public FinalImageTask(Context context,
                          TaskCallback callback,
                          LayerStack creator,
                          EditHistory history) {
        super(callback);
        this.context = context;
        // The engine delivers its output to onRendered, which is why this task registers itself as
        // the listener.
        overlayRenderer = new FilterEngine(context, true);
        overlayRenderer.setListener(this);
        this.resultFactory = creator;
        this.project = history;
        RequestOptions options = new RequestOptions();
        glideManager = Glide.with(context)
                .asBitmap()
                .apply(options);
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Keeps the shorter side so portrait and landscape give the same size, e.g. 1080x2340 and
        // 2340x1080 both give 1080.
        if (metrics.widthPixels > metrics.heightPixels) {
            screenSize = metrics.heightPixels;
        } else {
            screenSize = metrics.widthPixels;
        }

        handEffect = new SmootherFilter();
        doubleExposure = new CoverFilter(context);
        mosaicProcessor = new MosaicFilter();
    }

    /**
     * Renders one request node. An Element renders each child in turn and returns what the last
     * child produced, because every call starts from a null result. An EditResult of type 1 is
     * loaded and edited as below. Any other request, or a failed load, gives null.
     */
    private Bitmap renderLayers(Bitmap baseBmp, Request req) {
        Bitmap result = null;

        if (req instanceof Element) {
            for (Request child : ((Element<Request>) req)) {
                result = renderLayers(result, child);
            }
        } else if (req instanceof EditResult) {
            EditResult loader = (EditResult) req;

            // Fixed-size load: each side is clamped to maxTextureSize and the larger becomes a
            // square override, e.g. 6000x3000 becomes 4096x3000 and an override of 4096x4096.
            // Disallowing hardware config and skipping the memory cache keep the load from coming
            // back as a hardware bitmap or as an instance from Glide's memory cache.
            if (!loader.isScaleRelative()) {
                int width = loader.getWidth();
                int height = loader.getHeight();
                if (width > maxTextureSize) {
                    width = maxTextureSize;
                }
                if (height > maxTextureSize) {
                    height = maxTextureSize;
                }

                int maxSalePixels = Math.max(width, height);
                requestOptions = new RequestOptions()
                        .override(maxSalePixels, maxSalePixels)
                        .disallowHardwareConfig();
                requestOptions.skipMemoryCache(true);
            } else {
                //按屏幕较短边乘以缩放比例计算加载尺寸
                int yNewSize = (int) (screenSize * loader.getScale());
                // Example: a shorter side of 1080 and a scale of 0.5 give a 540x540 override; the
                // cast drops any fraction.
                requestOptions = new RequestOptions().disallowHardwareConfig().override(yNewSize, yNewSize);
                requestOptions.skipMemoryCache(true);
            }

            // Only type 1 is loaded; for any other type result stays null.
            if (loader.getType() == 1) {
                useUriSource = loader.isUseUriSource();
                if (useUriSource) {
                    // The first Uri of the base history step takes priority over the request's own
                    // Uri, which is used when the step has none.
                    HistoryStep step = project.findBaseStep();
                    Uri uri = null;

                    try {
                        if (step != null && step.getUris() != null && !step.getUris().isEmpty()) {
                            uri = step.getUris().get(0);
                        } else {
                            uri = loader.getUri();
                        }

                        // submit().get() blocks this background thread until Glide finishes
                        // decoding or fails.
                        Future<Bitmap> future = glideManager.load(uri).apply(requestOptions).submit();
                        try {
                            result = future.get();
                            if (result != null) {
                                // RGBA_F16 exists only from API 26 (O) on; such bitmaps are
                                // converted to ARGB_8888 before any filtering.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                        result.getConfig() == Bitmap.Config.RGBA_F16) {
                                    result = BitmapUtils.convertToArgb8888(result);
                                }
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            // Catching InterruptedException clears the thread's interrupt flag, so
                            // it is set again here for callers to see; result stays null.
                            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
                            Log.e("FinalProcessTask", "Load Origin Image failed!");
                            e.printStackTrace();
                        }
                    } catch (Exception glideError) {
                        // Any other failure is only logged; result stays null and the history
                        // replay below is skipped.
                        Log.e("FinalProcessTask", "Glide sources th!");
                    }

                    if (project != null && result != null && overlayRenderer != null) {
                        List<HistoryStep> recentSteps =
                                project.getRecentSteps();
                        // When the recent steps contain an effect step, they are replayed in order
                        // on the loaded bitmap: first each step's last filter list, then its
                        // tool-specific drawing. Order matters because a CROP step replaces
                        // result, so every later step draws on the cropped bitmap.
                        if (project.hasEffectStep(recentSteps)) {
                            for (HistoryStep recentStep : recentSteps) {
                                List<SketchFilterItem> list =
                                        recentStep.getLastProcessList();
                                if (list != null && overlayRenderer != null) {
                                    overlayRenderer.render(list, result);
                                }

                                if (recentStep.getId() == EditHistory.EditTool.SMOOTH_HAND
                                        || recentStep.getId() == EditHistory.EditTool.BLUR_HAND) {
                                    handEffect.drawSmoothed(recentStep, result,
                                            overlayRenderer);
                                } else if (recentStep.getId() == EditHistory.EditTool.MOSAIC) {
                                    mosaicProcessor.drawMosaic(recentStep, result, overlayRenderer);
                                } else if (recentStep.getId() == EditHistory.EditTool.DOUBLE_EXPOSURE) {
                                    doubleExposure.applyCover(result, recentStep, glideManager);
                                } else if (recentStep.getId() == EditHistory.EditTool.CROP) {
                                    // cropBitmap returns a new reference that replaces result,
                                    // while the other tools return nothing and work on the bitmap
                                    // they are given.
                                    result = recentStep.getCropParameter().cropBitmap(
                                            result, false
                                    );
                                }
                            }

                            // After the replay come the current step's filters and then the
                            // project's saved crop, in that order.
                            applyOverlays(result);

                            CropParameter cropParameter = project.getParameter();

                            if (cropParameter != null) {
                                if (cropParameter.isCropped()) {
                                    result = cropParameter.cropBitmap(result, true);
                                }
                            }
                        } else {
                            // With no effect step, only the current step's filters are applied,
                            // and the saved crop is not.
                            applyOverlays(result);
                        }
                    }
                } else {
                    // Plain load from the request's own Uri with no history replay; the current
                    // step's filters run only when decoding produced a bitmap.
                    Future<Bitmap> future = glideManager.load(loader.getUri()).apply(requestOptions).submit();
                    try {
                        result = future.get();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                result.getConfig() == Bitmap.Config.RGBA_F16) {
                            result = BitmapUtils.convertToArgb8888(result);
                        }

                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    if (result != null) {
                        applyOverlays(result);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Runs the current history step's filter list through the FilterEngine on bmp and returns that
     * same bitmap; nothing is drawn without a project, a list or an engine.
     */
    private Bitmap applyOverlays(Bitmap bmp) {
        if (project != null) {
            List<SketchFilterItem> list = project.getCurrentStep().getProcessList();
            if (list != null && overlayRenderer != null) {
                overlayRenderer.render(list, bmp);
            }
        }

        return bmp;
    }

    /**
     * Called by FilterEngine with its rendered bitmap. Only once doInBackground has created
     * processedResult is the bitmap stored and delivered through onPostExecute, so renders before
     * that are dropped.
     */
    @Override
    public void onRendered(Bitmap bmp) {
        if (processedResult != null) {
            processedResult.setBitmap(bmp);
            onPostExecute(processedResult);
        }
    }

    /**
     * Renders the whole request tree, then asks the LayerStack for an EditItem tied to the group's
     * Uri and attaches the bitmap, which is null if every load failed.
     */
    @Override
    public EditItem doInBackground(Element group) {
        Bitmap baseBmp = null;

        //渲染底层Bitmap，记录Uri传入Result
        baseBmp = renderLayers(baseBmp, group);
        processedResult = resultFactory.create(group, group.getUri());
        processedResult.setBitmap(baseBmp);
        return processedResult;
    }


    /**
     * A cancelled item still reaches the consumer, so the request is finished whether the task
     * completes or is cancelled, provided an item with a request exists.
     */
    @Override
    public void onCancelled(EditItem result) {
        if (result != null) {
            Request req = result.getRequest();
            if (req != null) {
                BitmapConsumer consumer = req.getConsumer();

                if (consumer != null) {
                    consumer.accept(result);
                }

                req.finish();
            }
        }
    }

    /**
     * Lets BaseTask run its own completion first, then delivers the item to the consumer before
     * finishing the request.
     */
    @Override
    public void onPostExecute(EditItem result) {
        super.onPostExecute(result);
        if (result != null) {
            Request req = result.getRequest();
            if (req != null) {
                BitmapConsumer consumer = req.getConsumer();

                if (consumer != null) {
                    consumer.accept(result);
                }

                req.finish();
            }
        }
    }

    /**
     * Frees the FilterEngine created in the constructor.
     */
    public void release() {
        if (overlayRenderer != null) {
            overlayRenderer.release();
        }
    }

    @Override
    public BaseTask.Type getType() {
        return BaseTask.Type.Final;
    }
}
