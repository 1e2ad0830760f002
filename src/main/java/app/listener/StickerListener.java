package app.listener;

/** Set on a blend sticker by the filter that draws it (kept weakly). */
public interface StickerListener {
}
