/*
 * Holds what one save needs and writes it when RequestRunner calls save on its worker thread; the
 * Uri consumer and the RequestListener set here are read back by RequestRunner after the write.
 */
package tasks;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvaro.lib.photos.editor.widget.EditorView;

import java.io.IOException;

import app.resources.EditorConfig;
import common.request.Request;
import common.util.BitmapConsumer;
import common.util.EditorImage;
import core.SaveHandler;
import requests.RequestListener;

/**
 * Saves the editor's finished picture as the export options say (folder, format, quality); the
 * result consumer gets the saved image's Uri, null when it could not be written.
 */
public class SaveRequest extends Request {
    private final EditorConfig editor;
    private final EditorView editorView;
    private final EditorImage options;
    private final Bitmap bitmap;
    private RequestListener requestListener;

    public SaveRequest(EditorConfig editor, EditorView editorView, EditorImage options, Bitmap bitmap) {
        this.editor = editor;
        this.editorView = editorView;
        this.options = options;
        this.bitmap = bitmap;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public void setResultConsumer(BitmapConsumer<Uri> consumer) {
        // The consumer is stored through the base Request's setListener, and RequestRunner reads
        // it back with getConsumer.
        setListener(consumer);
    }

    public Uri save(Application application) {
        // With no bitmap nothing is written and the result is null.
        if (bitmap == null) return null;
        try {
            // SaveHandler writes the bitmap as the options describe; an IOException becomes a null
            // result instead of reaching the caller.
            return new SaveHandler(application, null).write(bitmap, options);
        } catch (IOException e) {
            return null;
        }
    }
}
