/*
 * Lists the poster template covers of the group named by the groupName extra. Choosing one returns
 * RESULT_OK with its path under both posterPath and selectPath, then closes. selectPath is the key
 * ShopActivity reads to mark a cell.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;

import com.fenvaro.camera5.R;

import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;

/**
 * The poster templates of the group "groupName"; the chosen one goes back as "posterPath".
 */
public class PosterShopActivity extends ShopActivity {

    @Override
    CharSequence getShopTitle() {
        return getString(R.string.editor_activity_poster_shop);
    }

    @Override
    List<? extends PosterItem> load(CutoutRepository repository) {
        return repository.getPosterCovers(getIntent().getStringExtra("groupName"));
    }

    @Override
    void onItemChosen(PosterItem item, int position) {
        Intent data = new Intent();
        data.putExtra("posterPath", item.getPath());
        data.putExtra("selectPath", item.getPath());
        setResult(RESULT_OK, data);
        finish();
    }
}
