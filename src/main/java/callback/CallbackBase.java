package callback;

/**
 * What every editor host offers its panels besides its tools: redrawing the open panels and
 * releasing the action lock.
 */
public interface CallbackBase {
    void refreshFragments();

    void refreshPanels();

    void unlockActions();
}
