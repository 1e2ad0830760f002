package app.callback;

import androidx.fragment.app.Fragment;

import java.util.List;

import editor.BackgroundItem;
import poster.StickerItem;

/**
 * What the editor's panels report to the editor screen besides its tools: a panel closed, the
 * background list loaded, a sticker picked, and a point where an ad may show.
 */
public interface EditorHost {
    void onFragmentClosed(Fragment fragment);

    void onBackgroundItemsChanged(List<BackgroundItem> items);

    void onStickerSelected(StickerItem item, int position);

    void showAd();
}
