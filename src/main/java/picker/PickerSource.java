package picker;

/** Where the editor gets its image picker from. */
public class PickerSource {
    private final PickerLauncher launcher;

    public PickerSource(PickerLauncher launcher) {
        this.launcher = launcher;
    }

    public PickerLauncher getLauncher() {
        return launcher;
    }
}
