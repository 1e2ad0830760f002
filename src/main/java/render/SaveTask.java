package render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.io.IOException;

import common.request.Request;
import common.util.EditResult;
import common.util.EditorImage;
import common.util.ParseContext;
import core.SaveConfig;
import core.SaveHandler;

/**
 * Saves the edit: a layered mode's picture as its layers drew it; else the source image is read
 * at the output size, the edit requests that the editor session wrote for it ("LAYERS", each
 * image layer's "PRESETS") are applied in order, the layers shown over it are laid on top, and
 * the handler writes the result. Run by ProcessingService, whose consumer gets the saved image's
 * Uri.
 */
public class SaveTask extends Request {
    private final String session;
    private final SaveHandler handler;
    private final SaveConfig config;
    private final EditorImage image;

    public SaveTask(String session, SaveHandler handler, SaveConfig config, EditorImage image) {
        this.session = session;
        this.handler = handler;
        this.config = config;
        this.image = image;
    }

    public SaveConfig getConfig() {
        return config;
    }

    /**
     * Returns the saved image's Uri, or null when there was nothing to save or it could not be
     * written.
     */
    public Uri save(ProcessingService service) throws IOException {
        if (image.getPicture() != null) {
            return handler.write(image.getPicture(), image);
        }
        JSONObject root = TextUtils.isEmpty(session) ? null : JSON.parseObject(session);
        JSONArray layers = root == null ? null : root.getJSONArray("LAYERS");
        JSONObject imageLayer = null;
        if (layers != null) {
            for (int i = 0; i < layers.size() && imageLayer == null; i++) {
                JSONObject layer = layers.getJSONObject(i);
                if (layer != null && layer.containsKey("IMAGE")) {
                    imageLayer = layer;
                }
            }
        }
        Uri source = image.getSourceUri();
        if (source == null && imageLayer != null) {
            source = Uri.parse(imageLayer.getString("IMAGE"));
        }
        if (source == null) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap bitmap = service.decode(source, Math.max(width, height));
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f * width / bitmap.getWidth(), 1f * height / bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        JSONArray presets = imageLayer == null ? null : imageLayer.getJSONArray("PRESETS");
        if (presets != null) {
            for (int i = 0; i < presets.size(); i++) {
                JSONObject preset = presets.getJSONObject(i);
                EditResult edit = new EditResult(ParseContext.Extend, preset.getIntValue("ProcessType"));
                edit.parseParams(preset, ParseContext.Extend);
                if (!edit.getFilters().isEmpty()) {
                    bitmap = service.getProcessor().render(edit.getFilters(), bitmap);
                }
            }
        }
        if (image.getOverlay() != null) {
            bitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(bitmap).drawBitmap(image.getOverlay(), null,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return handler.write(bitmap, image);
    }
}
