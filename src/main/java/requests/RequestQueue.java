/*
 * Runs requests in submission order on one background thread and hands each result to the
 * request's consumer on the main thread. How a request loads is chosen by its type. finish always
 * runs on the main looper before the consumer is called.
 */
package requests;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.image.ImageSource;
import app.request.BackgroundRequest;
import common.request.Request;
import common.util.BitmapConsumer;

/**
 * Runs the layers' load requests one after another off the main thread; each result is handed to
 * the request's consumer on the main thread.
 */
public class RequestQueue {
    /**
     * A single thread means a later request never starts before an earlier one has loaded.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    public void enqueue(final Request request) {
        worker.execute(() -> {
            final Object result;
            if (request instanceof ImageSource) {
                result = ((ImageSource) request).load();
            } else if (request instanceof BackgroundRequest) {
                result = ((BackgroundRequest) request).load();
            } else {
                // Any other request type loads nothing but is still finished.
                result = null;
            }
            main.post(() -> {
                request.finish();
                BitmapConsumer consumer = request.getConsumer();
                // A null result skips the consumer, but finish has already run.
                if (consumer != null && result != null) {
                    consumer.accept(result);
                }
            });
        });
    }
}
