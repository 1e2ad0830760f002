/*
 * Background task that fetches a drawable through Glide and waits for it, giving null when loading
 * fails or the wait is interrupted.
 */
package app.poster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import common.util.BackgroundTask;

public class PosterImageLoader extends BackgroundTask<Drawable> {

    private Context context;


    private String url;
    private Uri uri;
    /**
     * Target size passed to Glide's override, so the drawable is decoded for a 1000 by 1000 target
     * rather than at the source size.
     */
    private int width = 1000;
    private int height = 1000;


    public PosterImageLoader(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    // Loads the drawable synchronously, from the url if set, else from the uri
    @Override
    public Drawable doInBackground() {
        Future<Drawable> future;
        RequestOptions options = new RequestOptions().override(width, height);
        if (!TextUtils.isEmpty(url)) {
            future = Glide.with(context).asDrawable().load(url).apply(options).submit();

        } else {
            future = Glide.with(context).asDrawable().load(uri).apply(options).submit();

        }
        Drawable result = null;
        try {
            // get blocks the calling thread until the Glide request completes or fails.
            result = future.get();
        } catch (ExecutionException e2) {
            e2.printStackTrace();
        } catch (InterruptedException e3) {
            // Restores the interrupt flag, so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
            e3.printStackTrace();
        }
        return result;

    }
}
