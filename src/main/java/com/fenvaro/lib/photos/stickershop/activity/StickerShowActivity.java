/*
 * Shows the stickers of the group named by the key-group-name extra, which also serves as the
 * title. It keeps the base onItemChosen, so a tap does nothing.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;

/**
 * Shows the stickers of the group named by "key-group-name".
 */
public class StickerShowActivity extends ShopActivity {

    @Override
    CharSequence getShopTitle() {
        return getIntent().getStringExtra("key-group-name");
    }

    @Override
    List<? extends PosterItem> load(CutoutRepository repository) {
        return repository.getStickersByGroup(getIntent().getStringExtra("key-group-name"));
    }
}
