package common.util;

/**
 * Receives what a request produced (a loaded item, drawable, bitmap or saved uri).
 */
public interface BitmapConsumer<T> {
    void accept(T item);
}
