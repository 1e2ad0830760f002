package app.resources;

// Raw Android resource id.
public final class ColorResIds {
    /**
     * Equals 0x7F0E0000, the first entry of its type, yet nonzero.
     */
    public static final int colorRes = 2131623936;
}
