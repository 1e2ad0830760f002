package common.util;

/**
 * Work that produces one result off the main thread (it may block, for example on a Glide load).
 */
public abstract class BackgroundTask<T> {
    public abstract T doInBackground();
}
