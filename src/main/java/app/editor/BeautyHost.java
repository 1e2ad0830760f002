package app.editor;

/**
 * The editor's tool menu as the tool strip drives it: open a tool, switch a mode on or off, show
 * the menu or toolbar, and whether the editor is busy.
 */
public interface BeautyHost {
    void toggle();

    void setMenuVisible(boolean visible);

    boolean isBusy();

    void setToolbarVisible(boolean visible);

    void openLayout();

    void openGrid();

    void openBackground();

    void openCrop();

    void openSticker();

    void openText();

    void openDraw();

    void openMosaic();

    void openFrame();

    void openFilter();

    void openDecor();

    void openEffects();

    void openShape();

    void openAdjust();

    void openLight();

    void openSkin();

    void openQuality();

    void openNote();

    void openMask();

    void openStyle();

    void openSplit();

    void openSharpen();

    void openArt();

    void openAr();

    void openExchange();

    void setCutout(boolean enabled);

    void setSticky(boolean enabled);

    void setGlow(boolean enabled);
}
