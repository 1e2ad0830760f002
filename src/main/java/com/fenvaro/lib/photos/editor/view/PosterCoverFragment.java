/*
 * Shows a horizontal strip of poster templates and places the chosen one on the host's sticker
 * view. Two inputs feed it: the material list observed for groupName, and a layout map taken from
 * the sticker host or, when that is null, loaded through TemplateViewModel. Each time either one
 * arrives, PosterLoadTask merges them in the background into posterItems. onPostExecute then
 * resolves selectPosition from selectPath, hands the list to the adapter and may auto-select an
 * entry. selectPosition, selectPath, pendingSelect and usingSelectPath are shared by the load
 * task, the shop result and onResume's file check, and together decide which entry ends up
 * selected.
 */
package com.fenvaro.lib.photos.editor.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.adapter.PosterCoverAdapter2;

import app.poster.PosterLayer;
import app.poster.PosterLayout;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;

import stickershop.ShopConstants;

import repository.CutoutDataViewModel;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

import app.editor.EditorCallback;
import app.editor.StickerHost;

import poster.PosterItem;
import poster.PosterSticker;

import app.resources.AnimationResources;
import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import device.navigation.IdMap;

import viewmodel.TemplateViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PosterCoverFragment extends Fragment implements View.OnClickListener, PosterCoverAdapter2.OnPosterSelectedListener {
    private final String logTag = "PosterCoverFragment";

    private AppCompatImageView closeButton;
    private LinearLayoutCompat shopButtonLayout;
    private RecyclerView posterRecycler;
    private PosterCoverAdapter2 posterAdapter;
    /**
     * List shared with posterAdapter. onPostExecute clears and refills this same object rather
     * than replacing it, and also passes it to setPosters.
     */
    private List<PosterLayer> posterItems = new ArrayList<>();
    private EditorCallback hostCallback;
    private StickerHost stickerHost;

    private LinearLayoutCompat operateContainer;
    private LinearLayout panelLayout;
    private AppCompatImageView toggleButton;
    private RelativeLayout hintLayout;
    private ValueAnimator panelAnimator;

    private int posterImageSize;
    private String selectPath;
    private String groupName;
    /**
     * A value of -1 means no entry has been resolved. onPostExecute turns -1 into 0 and
     * auto-selects that first entry.
     */
    private int selectPosition = -1;
    private boolean panelVisible = true;
    /**
     * Sent with startActivityForResult when the shop opens, and matched in onActivityResult so
     * that only the shop's result is handled here.
     */
    private final int requestCode = 33;
    private CutoutRepository posterManager;
    /**
     * Latest material list from the view model. Each PosterLoadTask copies it when the task is
     * constructed, so later updates do not change a load that is already running.
     */
    private List<PosterSticker> materials = new ArrayList<>();
    /**
     * Layouts looked up by a material's index. It stays null until the host or TemplateViewModel
     * supplies it, and a load task is only started once it is set.
     */
    private IdMap<PosterLayout> posterData = null;
    /**
     * Set by onActivityResult, or by the load task when a downloaded file is missing. It makes
     * onPostExecute re-resolve and re-apply selectPath, and while it is set onResume skips its
     * file check.
     */
    private boolean pendingSelect = false;
    /**
     * Set when the shop returned only selectPath. It forces onPostExecute to apply that path once.
     */
    private boolean usingSelectPath = false;

    private EditorCallback.ViewMode backgroundStyle = EditorCallback.ViewMode.DEFAULT;
    private int defaultColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;

    private boolean isRtl = false;
    private boolean initLoad = false;
    private boolean immersiveStatusBar = false;
    private boolean isNewMultiple = false;
    private boolean isDomestic = false;

    /**
     * Becomes true when a load task's background work begins. While it is true, the
     * TemplateViewModel observer does not start another task.
     */
    private boolean dataLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            hostCallback = (EditorCallback) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            selectPosition = arguments.getInt("layoutSelectPosition");
            selectPath = arguments.getString("key_select_path");
            posterImageSize = arguments.getInt("posterImageSize");
            initLoad = arguments.getBoolean("layoutInitLoad");
            isNewMultiple = arguments.getBoolean("isNewMultiple");
            // Key for both the material query and the shop. For example, posterImageSize 4 gives
            // "posterCollage4".
            groupName = "posterCollage" + posterImageSize;
            immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
            isDomestic = arguments.getBoolean("key_is_domestic", false);
        }
        if (hostCallback != null) {
            backgroundStyle = hostCallback.getViewMode();
        }

        // Only WHITE mode swaps in both the white colors. Every other mode changes only
        // defaultColor and keeps backgroundColor white.
        if (backgroundStyle == EditorCallback.ViewMode.WHITE) {
            defaultColor = getResources().getColor(ColorRes.colorWhiteDefault);
            backgroundColor = getResources().getColor(ColorRes.colorWhiteAccent);
        } else {
            defaultColor = getResources().getColor(ColorRes.colorDefault);
        }

        // Only an Arabic default locale sets isRtl. onPosterSelected reads it to scroll one item
        // back.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            isRtl = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (isNewMultiple) {
            return inflater.inflate(LayoutIds.posterCoverMultiple, container, false);
        } else {
            return inflater.inflate(LayoutIds.posterCover, container, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeButton = view.findViewById(ViewIds.closeButton);
        posterRecycler = view.findViewById(ViewIds.posterRecycler);
        closeButton.setOnClickListener(this);

        operateContainer = view.findViewById(ViewIds.operateContainer);
        panelLayout = view.findViewById(ViewIds.panelLayout);
        toggleButton = view.findViewById(ViewIds.toggleButton);
        toggleButton.setOnClickListener(this);
        hintLayout = view.findViewById(ViewIds.hintLayout);
        shopButtonLayout = view.findViewById(ViewIds.shopButtonLayout);
        shopButtonLayout.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        posterRecycler.setLayoutManager(layoutManager);
        // When the host supplies a sticker map, it becomes posterData directly. observePosterData
        // loads layouts only when that map is null.
        if (hostCallback != null) {
            stickerHost = hostCallback.getMosaicHost();
            posterData = stickerHost.getStickers();
            observePosterData();
        }
        // The adapter is created here, before the materials observer below is registered; the load
        // task that the observer triggers ends by calling posterAdapter.
        posterAdapter = new PosterCoverAdapter2(getActivity(), posterItems, isNewMultiple);
        posterRecycler.setAdapter(posterAdapter);
        posterAdapter.setOnPosterSelectedListener(this);

        posterManager = CutoutRepositoryProvider.getInstance(getActivity()).getRepository();
        // create() on the factory builds a fresh CutoutDataViewModel here rather than one kept in
        // a ViewModelStore. Its LiveData is observed for the view's lifetime.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(CutoutDataViewModel.class)
                .getMaterials(groupName).observe(getViewLifecycleOwner(), materials -> {
            setMaterials(materials);
        });
        if (backgroundStyle != EditorCallback.ViewMode.DEFAULT) {
            panelLayout.setBackgroundColor(backgroundColor);
            closeButton.setColorFilter(getResources().getColor(ColorRes.colorCloseTint));
            toggleButton.setImageResource(ImageResIds.toggleIconStyled);
        } else {
            toggleButton.setImageResource(ImageResIds.toggleIconDefault);
        }

        // The multiple layout hides the hint and close button and shows the shop button. Both of
        // those buttons open the shop in onClick.
        if (isNewMultiple) {
            hintLayout.setVisibility(View.GONE);
            shopButtonLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the materials in place. A load starts only when layouts are already known;
     * otherwise the TemplateViewModel observer starts one when they arrive.
     */
    private void setMaterials(List<PosterSticker> materials) {
        if (materials != null && this.materials != null) {
            this.materials.clear();
            this.materials.addAll(materials);
            if (posterData != null) {
                new PosterLoadTask().execute();
            } else {
                dataLoading = false;
            }
        }
    }

    private void observePosterData() {
        if (posterData == null) {
            new ViewModelProvider(this).get(TemplateViewModel.class)
                    .loadPosters(posterImageSize, isDomestic)
                    .observe(getViewLifecycleOwner(), new Observer<IdMap<PosterLayout>>() {
                        @Override
                        public void onChanged(IdMap<PosterLayout> collagePoster) {
                            if (collagePoster != null) {
                                posterData = collagePoster;
                                if (!dataLoading) {
                                    new PosterLoadTask().execute();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs only when a non-first entry is selected and no re-selection is pending. If any
        // downloaded material (style 2) has lost its file, the selection falls back to position 0.
        if (materials != null && selectPosition < materials.size() && !pendingSelect && selectPosition > 0) {
            boolean hadInvalidMaterial = false;
            for (int i = 0; i < materials.size(); i++) {
                PosterSticker material = materials.get(i);
                String path = material.getPath();
                if (!TextUtils.isEmpty(path) && (material.getStyle() == 2)) {
                    File file = new File(path);
                    if (!file.exists()) {
                        // Each missing file starts its own thread, which passes the captured
                        // material to updatePosterSticker.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (posterManager != null) {
                                    posterManager.updatePosterSticker(material);
                                }
                            }
                        }).start();
                        hadInvalidMaterial = true;
                    }
                }
            }
            // Moving the selection to 0 only changes the adapter highlight. No sticker is
            // re-applied here.
            if (hadInvalidMaterial) {
                selectPosition = 0;
                if (posterAdapter != null) {
                    posterAdapter.setSelectedPosition(selectPosition);
                }
            }
        }
    }

    /**
     * Re-enables adapter selection and animates operateContainer's translationY from the panel
     * height down to 0 over 500 ms. For example, a height of 300 animates 300 to 0 and puts the
     * container back in place. It then marks panelVisible true.
     */
    private void hidePanel() {
        if (panelLayout != null) {
            int viewHeight = panelLayout.getHeight();
            posterAdapter.setSelectionEnabled(true);
            panelAnimator = ValueAnimator.ofFloat(viewHeight * 1.0f, 0.0f);
            panelAnimator.setDuration(500);
            panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    operateContainer.setTranslationY(val);
                }
            });
            panelAnimator.start();
            panelVisible = true;
            updateToggleState();
        }
    }

    /**
     * Acts only while panelVisible is true. It disables adapter selection and moves
     * operateContainer down by the panel height over the given duration. If shouldHideSticker is
     * true, it hides the sticker host when the animation ends.
     */
    public void showPanel(int duration, boolean shouldHideSticker) {
        if (panelLayout != null && panelVisible) {
            int viewHeight = panelLayout.getHeight();
            posterAdapter.setSelectionEnabled(false);
            panelAnimator = ValueAnimator.ofFloat(0.0f, viewHeight * 1.0f);
            panelAnimator.setDuration(duration);
            panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    operateContainer.setTranslationY(val);
                }
            });
            panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (stickerHost != null && shouldHideSticker) {
                        stickerHost.setVisible(false);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            panelAnimator.start();
            panelVisible = false;
            updateToggleState();
        } else {
            // The container is already moved down, so here a true shouldHideSticker makes the
            // sticker host visible again instead.
            if (stickerHost != null && shouldHideSticker) {
                stickerHost.setVisible(true);
            }
        }
    }

    /**
     * The duration only applies when showPanel runs. hidePanel always uses 500 ms.
     */
    public void togglePanel(int duration) {
        if (panelVisible) {
            showPanel(duration, false);
        } else {
            hidePanel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // A resultCode of -1 is Activity.RESULT_OK.
        if (resultCode == -1 && requestCode == this.requestCode) {
            String posterPath = data.getStringExtra("posterPath");
            String mSelectPath = data.getStringExtra("selectPath");
            // posterPath wins when it is present. selectPath from the shop is used only when
            // posterPath is empty, and usingSelectPath then marks it for onPostExecute.
            selectPath = posterPath;
            if (TextUtils.isEmpty(posterPath) && !TextUtils.isEmpty(mSelectPath)) {
                usingSelectPath = true;
                selectPath = mSelectPath;
            }
            // The lookup uses posterPath, so a result carrying only selectPath yields -1, and
            // applyPosterSelection does nothing. pendingSelect lets the next onPostExecute retry
            // with selectPath.
            selectPosition = indexOfPoster(posterPath);
            pendingSelect = true;
            applyPosterSelection(posterPath);
            if (selectPosition >= 0) {
                posterRecycler.scrollToPosition(selectPosition);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The close button and the shop button both open the shop, passing the current position,
        // path and group so the shop can show the same selection.
        if (viewId == ViewIds.closeButton || viewId == ViewIds.shopButtonLayout) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, PosterShopActivity.class);
                intent.putExtra("selectPosition", selectPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                intent.putExtra(ShopConstants.IMMERSIVE_STATUS_BAR, immersiveStatusBar);
                intent.putExtra("key_shop_style_type", EditorConfig.getDefaultTheme());
                startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(AnimationResources.enterAnim, AnimationResources.exitAnim);
            }
        } else if (viewId == ViewIds.toggleButton) {
            // The toggle button clears the host's stickers.
            if (stickerHost != null) {
                stickerHost.clearStickers();
            }
        }
    }

    /**
     * Merges materials with posterData into the adapter's list. doInBackground only builds into
     * its own lists, and onPostExecute then publishes the result and applies the selection.
     */
    class PosterLoadTask extends AsyncTask<String, String, String> {
        /**
         * The copy is taken when the task is constructed, before execute().
         */
        private final List<PosterSticker> source = new ArrayList<>(materials);
        private final List<PosterLayer> built = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the background thread and is never reset by this task.
            dataLoading = true;
            for (int i = 0; i < source.size(); i++) {
                PosterSticker poster = source.get(i);
                // Each material is refreshed before its style and path are read.
                poster.refresh();
                if ((poster.getStyle() == 2)) {
                    String path = poster.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // A missing download is reset to type 1, status 0 and progress 0, and a
                        // re-selection is requested.
                        if (!file.exists()) {
                            pendingSelect = true;
                            poster.setType(1);
                            poster.setStatus(0);
                            poster.setDownloadProgress(0);
                            source.set(i, poster);
                        }
                    }
                }
            }
            if (source != null) {
                for (int i = 0; i < source.size(); i++) {
                    PosterSticker poster = source.get(i);
                    // Only styles 0 and 2 with a path are listed. posterData is read by the
                    // material's own index i, so both lists must stay aligned. Entries without a
                    // layout are skipped, so a list index can differ from setOrder's i.
                    if (poster.getStyle() == 0 || (poster.getStyle() == 2)) {
                        String path = poster.getPath();
                        if (!TextUtils.isEmpty(path) && posterData != null) {
                            PosterLayout layout = posterData.getItem(i);
                            if (layout != null) {
                                PosterLayer posterLayer = new PosterLayer();
                                posterLayer.setOrder(i);
                                posterLayer.setName(layout.getImageUrl());
                                posterLayer.setLabel(poster.getName());
                                posterLayer.setLayout(layout);
                                posterLayer.setStyle(poster);
                                posterLayer.setLevel(poster.getStyle());
                                posterLayer.setVisible(poster.isEnabled());
                                built.add(posterLayer);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The list is emptied and refilled in place, so the list the adapter was given keeps
            // the same identity.
            if (posterItems != null && posterItems.size() > 0) {
                posterItems.clear();
            }
            posterItems.addAll(built);
            // Re-resolves the position from the remembered path, because list positions can change
            // between loads.
            if (!TextUtils.isEmpty(selectPath)) {
                selectPosition = indexOfPoster(selectPath);
            }
            // Applies the selection for a pending shop result or a missing-file reset, and clears
            // both flags so it happens once.
            if (pendingSelect || usingSelectPath) {
                usingSelectPath = false;
                selectPosition = indexOfPoster(selectPath);
                pendingSelect = false;
                applyPosterSelection(selectPath);
            }
            boolean isFirst = false;
            // For example, when selectPath matches nothing, the index is -1, so position 0 is used
            // and isFirst triggers auto-selection.
            if (selectPosition == -1) {
                isFirst = true;
                selectPosition = 0;
            }
            posterAdapter.setPosters(posterItems, selectPosition);
            posterRecycler.scrollToPosition(selectPosition);
            // Auto-selects on the first resolved load, or when the layoutInitLoad argument asked
            // for it. Outside the multiple layout it also calls showPanel with 200 ms.
            if (isFirst || initLoad) {
                initLoad = false;
                if (posterItems != null && posterItems.size() > selectPosition) {
                    onPosterSelected(selectPosition, posterItems.get(selectPosition));
                }
                if (!isNewMultiple) {
                    showPanel(200, false);
                }
            }
        }
    }

    /**
     * Records the position and path, then adds the layer's layout as a sticker. The position is
     * stored even when the host is missing or the index is out of range.
     */
    @Override
    public void onPosterSelected(int position, PosterLayer layer) {
        selectPosition = position;
        if (stickerHost != null && posterItems != null && position < posterItems.size()) {
            String posterPath = layer.getStyle().getPath();
            selectPath = posterPath;
            PosterLayout layout = layer.getLayout();
            if (posterPath != null && layout != null) {
                stickerHost.addSticker(layout, posterPath, position);
            }
            // In RTL, the list scrolls one item before the selection.
            if (selectPosition >= 1 && isRtl) {
                posterRecycler.smoothScrollToPosition(selectPosition - 1);
            }
        }
    }

    /**
     * Returns the first layer whose material path equals posterPath. It returns -1 for an empty or
     * null path, or when there is no match.
     */
    private int indexOfPoster(String posterPath) {
        for (int i = 0; i < posterItems.size(); i++) {
            PosterLayer layer = posterItems.get(i);
            PosterItem style = layer.getStyle();
            if (!TextUtils.isEmpty(posterPath) && posterPath.equals(style.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Needs selectPosition set beforehand. It resets the adapter highlight to that position, then
     * adds the sticker when the path is non-empty and the layer has a layout.
     */
    public void applyPosterSelection(String posterPath) {
        if (stickerHost != null && selectPosition != -1) {
            posterAdapter.resetSelection(selectPosition);
            if (posterItems != null && selectPosition < posterItems.size()) {
                PosterLayer layer = posterItems.get(selectPosition);
                PosterLayout layout = layer.getLayout();
                if (!TextUtils.isEmpty(posterPath) && layout != null) {
                    stickerHost.addSticker(layout, posterPath, selectPosition);
                }
            }
        }
    }

    /**
     * The toggle button shows as selected while panelVisible is false.
     */
    private void updateToggleState() {
        boolean selected = !panelVisible;
        toggleButton.setSelected(selected);
    }
}
