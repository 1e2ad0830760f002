/*
 * Base screen for material shops. onCreate sets the title from getShopTitle, fills items once from
 * load on the shared repository, works out which index to mark and binds a three-column grid
 * adapter. A subclass supplies the title and the list, and may override onItemChosen to act on a
 * tap. The selectPath extra wins over selectPosition. A path not found in the list leaves the
 * position extra in force, and -1 marks nothing.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.camera5.R;

import java.util.ArrayList;
import java.util.List;

import poster.PosterItem;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

/**
 * A shop screen: the materials of one kind from the material repository, shown as a grid of
 * covers. The one whose path the caller sent as "selectPath" (else the one at "selectPosition")
 * is marked; tapping a material hands it to onItemChosen.
 */
abstract class ShopActivity extends AppCompatActivity {
    final List<PosterItem> items = new ArrayList<>();
    /**
     * -1 means no cell is marked. It is set only in onCreate, so the mark does not follow later
     * taps.
     */
    int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_list);
        ((TextView) findViewById(R.id.shop_title)).setText(getShopTitle());
        findViewById(R.id.shop_back).setOnClickListener(v -> finish());

        // Filled before the adapter is attached, so the adapter sees the full list from its first
        // bind.
        items.addAll(load(CutoutRepositoryProvider.getInstance(this).getRepository()));
        String selectPath = getIntent().getStringExtra("selectPath");
        selected = getIntent().getIntExtra("selectPosition", -1);
        if (!TextUtils.isEmpty(selectPath)) {
            // When two items share a path, the first match wins.
            for (int i = 0; i < items.size(); i++) {
                if (selectPath.equals(items.get(i).getPath())) {
                    selected = i;
                    break;
                }
            }
        }

        RecyclerView list = findViewById(R.id.shop_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(new CoverAdapter());
    }

    abstract CharSequence getShopTitle();

    abstract List<? extends PosterItem> load(CutoutRepository repository);

    /**
     * Called when the user taps a material; the screen stays open unless a shop overrides it.
     */
    void onItemChosen(PosterItem item, int position) {
    }

    private class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PosterItem item = items.get(position);
            ImageView cover = holder.itemView.findViewById(R.id.shop_item_cover);
            Glide.with(cover).load(item.getCoverPath()).into(cover);
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind, because a
                // recycled holder may now show a different row. NO_POSITION is skipped.
                int at = holder.getBindingAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    onItemChosen(items.get(at), at);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
