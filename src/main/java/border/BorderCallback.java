package border;

/**
 * Receives the border chosen in a border thumbnail list.
 */
public interface BorderCallback {
    void onBorderSelected(ImageRequest request);
}
