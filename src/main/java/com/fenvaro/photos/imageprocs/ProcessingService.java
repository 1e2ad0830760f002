package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.asset.AssetRequest;
import app.background.BackgroundElement;
import app.filter.SketchFilterItem;
import app.imageprocess.FilterEngine;
import app.request.BackgroundRequest;
import common.request.Request;
import common.util.BitmapConsumer;
import common.util.ConfigModel;
import common.util.EditResult;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.LayerStack;
import editor.splicing.ChildLayer;
import render.SaveTask;
import request.RequestListener;

/**
 * The photo editor's image processing, bound by PhotoEditorActivity. It keeps the edit history
 * and one LayerStack an image, and runs the submitted requests one after another on a worker
 * thread: each image is decoded within the size limit, the filters it shows (its stack's process
 * list, which each edit updates) are applied, and the result
 * goes to the image's stack and to the request's consumer on the main thread. A SaveTask hands
 * its consumer the saved image's Uri; a sticker, template or background request its picture.
 */
public class ProcessingService extends Service {

    public class LocalBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final EditHistory history = new EditHistory();
    private final Map<Uri, LayerStack> cache = Collections.synchronizedMap(new HashMap<Uri, LayerStack>());
    private ExecutorService worker;
    private Handler mainHandler;
    private FilterEngine engine;
    private int previewSize = 1080;
    private int maxSize = 1080;
    private volatile Bitmap result;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        engine = new FilterEngine(this, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdownNow();
        engine.release();
        history.release();
        cache.clear();
        super.onDestroy();
    }

    public EditHistory getHistory() {
        return history;
    }

    public EditHistory getEditHistory() {
        return history;
    }

    /**
     * The stack of each image processed so far, by its uri.
     */
    public Map<Uri, LayerStack> getCache() {
        return cache;
    }

    public FilterEngine getProcessor() {
        return engine;
    }

    /**
     * The bitmap of the last finished request, or null before the first one.
     */
    public Bitmap getResult() {
        return result;
    }

    /**
     * The longest side of preview renders.
     */
    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * The longest side of full renders.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void clearHistory() {
        history.release();
        cache.clear();
        result = null;
    }

    /**
     * Submits each result; one that names no filters of its own gets the given ones.
     */
    public void loadItems(List<EditResult> items, List<SketchFilterItem> filters) {
        for (EditResult item : items) {
            if (item.getFilters().isEmpty() && filters != null) {
                item.setFilters(new ArrayList<>(filters));
            }
            submit(item);
        }
    }

    public void submit(EditResult request) {
        process(request);
    }

    /**
     * Runs every request of the group, in order.
     */
    public void submit(final ConfigModel<?> config) {
        for (Request request : config) {
            process(request);
        }
        final RequestListener listener = config.getRequestListener();
        if (listener != null) {
            // The worker runs one request at a time, so this runs after the group's requests.
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(config, config.size());
                        }
                    });
                }
            });
        }
    }

    /**
     * The image's stack exists from the moment a request for it is handed in, so layers can
     * attach to it before the result arrives.
     */
    public void process(final Request request) {
        if (request instanceof EditResult) {
            stackOf(((EditResult) request).getUri());
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (request instanceof ConfigModel) {
                    for (Request child : (ConfigModel<?>) request) {
                        render(child);
                    }
                    finish(request, null, null);
                } else {
                    render(request);
                }
            }
        });
    }

    private void render(Request request) {
        if (request instanceof SaveTask) {
            Uri saved = null;
            try {
                saved = ((SaveTask) request).save(this);
            } catch (IOException e) {
                saved = null;
            }
            finish(request, null, saved);
            return;
        }
        if (!(request instanceof EditResult)) {
            finish(request, null, picture(request));
            return;
        }
        EditResult edit = (EditResult) request;
        int limit = edit.isPreview() ? previewSize : maxSize;
        limit = Math.min(limit, Math.max(edit.getWidth(), edit.getHeight()));
        Bitmap source = edit.getBitmap();
        List<SketchFilterItem> filters = edit.getFilters();
        if (source == null && edit.getUri() != null) {
            // Decoded from the image itself, the picture gets every filter the image shows.
            source = decode(edit.getUri(), limit);
            filters = stackOf(edit.getUri()).process(edit);
        }
        if (source == null) {
            finish(request, null, null);
            return;
        }
        Bitmap output = filters.isEmpty() ? source : engine.render(filters, source);
        result = output;
        finish(request, edit.getUri(), output);
    }

    /**
     * The picture a sticker, template or background request asks for, or null.
     */
    private Object picture(Request request) {
        if (request instanceof BackgroundRequest) {
            return ((BackgroundRequest) request).load();
        }
        if (request instanceof AssetRequest) {
            AssetRequest asset = (AssetRequest) request;
            return load(asset.getData().getPath(), asset.getWidth(), asset.getHeight());
        }
        if (request instanceof ChildLayer) {
            return load(((ChildLayer) request).getPath(), -1, -1);
        }
        if (request instanceof BackgroundElement) {
            return load(((BackgroundElement) request).getSource(), -1, -1);
        }
        return null;
    }

    /**
     * The picture at path (a file, an asset or a uri text), fitted in width x height when both
     * are given; null when it can't be read.
     */
    private BitmapDrawable load(String path, int width, int height) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap().load(path);
            if (width > 0 && height > 0) {
                builder = builder.override(width, height).fitCenter();
            }
            return new BitmapDrawable(getResources(), builder.submit().get());
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void finish(final Request request, final Uri uri, final Object output) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.finish();
                if (output == null) {
                    if (request.getConsumer() instanceof RequestListener) {
                        ((RequestListener) request.getConsumer()).onRequestFailed();
                    }
                    return;
                }
                Object delivered = output;
                if (uri != null) {
                    // A rendered image becomes the newest item of its image's stack; the layer
                    // that asked for it (an EditItem consumer) receives that item.
                    LayerStack stack = stackOf(uri);
                    EditItem item = stack.createLayerData(request, uri);
                    item.setBitmap((Bitmap) output);
                    stack.setLayerData(item);
                    delivered = item;
                }
                BitmapConsumer<Object> consumer = request.getConsumer();
                // An edit made for a layer's item (setLayer) is shown in that item.
                if (consumer == null && request instanceof EditResult
                        && ((EditResult) request).getLayer() instanceof BitmapConsumer) {
                    consumer = (BitmapConsumer<Object>) ((EditResult) request).getLayer();
                }
                if (consumer != null) {
                    consumer.accept(delivered);
                }
            }
        });
    }

    private LayerStack stackOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        synchronized (cache) {
            LayerStack stack = cache.get(uri);
            if (stack == null) {
                stack = new LayerStack(uri);
                cache.put(uri, stack);
            }
            return stack;
        }
    }

    /**
     * Decodes the image with the largest power-of-two reduction that keeps its longest side at
     * least limit; null when it can't be read.
     */
    public Bitmap decode(Uri uri, int limit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (limit > 0 && longest / (sample * 2) >= limit) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
