package picker;

/** Hands out the editor's image picker, which opens the gallery's select screen. */
public final class PickerProvider {
    private static final PickerSource SOURCE = new PickerSource(new PickerLauncher());

    private PickerProvider() {
    }

    public static PickerSource get() {
        return SOURCE;
    }
}
