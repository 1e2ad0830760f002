package stickershop;

/**
 * Extra keys the editor panels put on the intents that open the shop screens.
 */
public final class ShopConstants {
    /** Whether the opening editor draws under the status bar; the editor reads the same key. */
    public static final String IMMERSIVE_STATUS_BAR = "isImmersiveStatusBar";

    private ShopConstants() {
    }
}
