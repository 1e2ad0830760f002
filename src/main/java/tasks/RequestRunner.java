/*
 * Runs the save off the main thread and reports on the main thread: onPrepared is posted first,
 * then save runs on this thread, then one posted block calls finish, onProgress with 100 and the
 * consumer with the Uri, in that order.
 */
package tasks;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import common.util.BitmapConsumer;
import requests.RequestListener;

/**
 * Runs one save request on its own thread and hands the saved Uri to the request's consumer on
 * the main thread.
 */
public class RequestRunner extends Thread {
    private final SaveRequest request;
    private final Application application;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RequestRunner(SaveRequest request, Fragment owner) {
        this.request = request;
        // The Application is taken here, so the owner fragment must be attached to an activity at
        // construction; requireActivity throws otherwise.
        this.application = owner.requireActivity().getApplication();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        final RequestListener listener = request.getRequestListener();
        if (listener != null) {
            main.post(listener::onPrepared);
        }
        final Uri uri = request.save(application);
        main.post(() -> {
            request.finish();
            if (listener != null) {
                listener.onProgress(request, 100);
            }
            BitmapConsumer<Uri> consumer = request.getConsumer();
            if (consumer != null) {
                // uri is null when nothing was saved, and the consumer is still called with it.
                consumer.accept(uri);
            }
        });
    }
}
