/*
 * Lists the splicing template covers of the group in the groupName extra. Choosing one returns
 * RESULT_OK with its path under splicingPath and selectPath, plus a splicingClick flag set to
 * true, then closes.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;

import com.fenvaro.camera5.R;

import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;

/**
 * The splicing templates of the group "groupName"; the chosen one goes back as "splicingPath".
 */
public class SplicingShopActivity extends ShopActivity {

    @Override
    CharSequence getShopTitle() {
        return getString(R.string.editor_activity_splicing_shop);
    }

    @Override
    List<? extends PosterItem> load(CutoutRepository repository) {
        return repository.getSplicingCovers(getIntent().getStringExtra("groupName"));
    }

    @Override
    void onItemChosen(PosterItem item, int position) {
        Intent data = new Intent();
        data.putExtra("splicingPath", item.getPath());
        data.putExtra("selectPath", item.getPath());
        data.putExtra("splicingClick", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
