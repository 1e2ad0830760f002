/*
 * Lists the free-collage backgrounds from the repository in the shared shop grid. Choosing one
 * returns RESULT_OK with the item's path under freePath and its grid index under freePosition,
 * then closes the screen.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;

import com.fenvaro.camera5.R;

import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;

/**
 * The free-collage backgrounds; the chosen one goes back as "freePath" with its "freePosition".
 */
public class FreeBackgroundActivity extends ShopActivity {

    @Override
    CharSequence getShopTitle() {
        return getString(R.string.editor_activity_free_backgrounds);
    }

    @Override
    List<? extends PosterItem> load(CutoutRepository repository) {
        return repository.getFreeBackgrounds();
    }

    @Override
    void onItemChosen(PosterItem item, int position) {
        Intent data = new Intent();
        data.putExtra("freePath", item.getPath());
        data.putExtra("freePosition", position);
        setResult(RESULT_OK, data);
        finish();
    }
}
