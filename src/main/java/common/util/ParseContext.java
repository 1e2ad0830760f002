package common.util;

/**
 * What a request is built for: a preview on screen, or an extended (full, saved) render.
 */
public enum ParseContext {
    Preview,
    Extend
}
