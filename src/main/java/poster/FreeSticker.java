package poster;

/**
 * Repository row of kind "free_background".
 */
public class FreeSticker extends FreeBackground {
    public FreeSticker() {
    }

    public FreeSticker(long id, String type, String name) {
        super(id, type, name);
    }
}
