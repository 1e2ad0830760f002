/*
 * Shows a horizontal strip of splicing layout covers for one image count, lets the user pick one,
 * and passes the choice to a FilterHost taken from the hosting activity. Poster data comes from a
 * CutoutDataViewModel LiveData keyed by groupName. Each change refreshes materialList, then
 * LoadItemsTask pairs each usable poster with the layout at the same index and hands the result to
 * the adapter on the main thread. Selection state (selectedPosition, lastSelectedPosition,
 * selectPath) is shared by that task, click callbacks, onResume and the shop result. The flags
 * pendingReload, selectPathOnly, initLoad and firstLoad decide whether the post-load step
 * reapplies the selection.
 */
package com.fenvaro.lib.photos.editor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AnimationResources;
import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.fenvaro.lib.photos.editor.EditorConfig;
import editor.adapter.PosterCoverListAdapter;
import splicing.SplicingItem;
import editor.splicing.SplicingLayout;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;

import app.editor.EditorCallback;
import app.editor.FilterHost;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import poster.DownloadableItem;
import poster.PosterItem;

import repository.CutoutDataViewModel;
import repository.CutoutRepository;
import repository.CutoutRepositoryProvider;

import stickershop.ShopConstants;
import device.navigation.IdMap;

/**
 * Serves as the click listener for the shop and toggle buttons and as the adapter's poster click
 * listener.
 */
public class SplicingCategoryFragment extends Fragment implements View.OnClickListener, PosterCoverListAdapter.OnPosterClickListener {
    private final String tag = "CategorySplicingCoverFragment";
    
    private PosterCoverListAdapter adapter;
    /**
     * Only cleared and refilled, never reassigned, so the reference handed to the adapter in
     * onViewCreated stays the same object.
     */
    private List<SplicingItem> splicingItems = new ArrayList<>();
    
    /**
     * Taken from the filter host in onViewCreated; it stays null when the activity is not an
     * EditorCallback, and then LoadItemsTask builds no items.
     */
    private IdMap<SplicingLayout> itemProvider;
    
    /**
     * Request code for the shop activity, checked again in onActivityResult.
     */
    private final int requestCode = 0x21;
    
    /**
     * Path of the chosen poster; findItemIndex maps it back to a list position after each reload,
     * and it may be null.
     */
    private String selectPath;
    
    /**
     * Index into splicingItems, with -1 meaning no match; after a load a -1 becomes 0.
     */
    private int selectedPosition = -1;
    
    /**
     * Built in onCreate from the image count, e.g. 3 gives "splicingCollage3"; used as the
     * LiveData key and sent to the shop.
     */
    private String groupName;
    
    /**
     * Also scales the first-load delay, e.g. 3 images gives 3 * 200 = 600 ms.
     */
    private int imageSize;
    
    private List<PosterItem> materialList = new ArrayList<>();
    
    /**
     * Set when a style-2 file is missing or the shop result changes the selection; it makes the
     * next onPostExecute call updateSelectedItem and keeps onResume from rechecking files.
     */
    private boolean pendingReload = false;
    
    /**
     * Set when the shop returns only a select path; like pendingReload, it is consumed by the next
     * onPostExecute.
     */
    private boolean selectPathOnly = false;
    
    private CutoutRepository resourceManager;
    
    private EditorCallback.ViewMode themeStyle = EditorCallback.ViewMode.DEFAULT;
    
    /**
     * As an ARGB int, -0x1000000 is 0xFF000000, opaque black; onCreate always replaces it.
     */
    private int textColor = -0x1000000;
    
    /**
     * -0x1 is 0xFFFFFFFF, opaque white; only the WHITE theme replaces it, and it is applied to
     * bottomLayout only for non-default themes.
     */
    private int backgroundColor = -0x1;
    
    /**
     * Flipped when a slide animation starts, not when it ends.
     */
    private boolean panelVisible = true;
    
    private android.animation.ValueAnimator animator;
    
    /**
     * True only for an Arabic locale; onPosterClick then scrolls to the item before the selection.
     */
    private boolean isRtl = false;
    
    /**
     * Compared with selectedPosition after each load; a difference triggers applying the
     * selection.
     */
    private int lastSelectedPosition = 0;
    
    /**
     * True until the first onPostExecute completes; it picks the delayed, panel-hiding path.
     */
    private boolean firstLoad = true;
    
    /**
     * Forces the next load to apply the selection even when the position is unchanged.
     */
    private boolean initLoad = false;
    
    private boolean immersiveStatusBar = false;
    
    private static final int MSG_GO_ON_CLICK = 0x1;
    
    private int deviceLevel = 1;
    
    /**
     * Created in onViewCreated and emptied in onDestroyView.
     */
    private FragmentHandler handler;
    
    private EditorCallback host;
    
    private FilterHost listener;
    
    private AppCompatImageView shopButton;
    
    private RecyclerView recyclerView;
    
    private LinearLayout bottomLayout;
    
    private RelativeLayout panelLayout;
    
    private android.widget.RelativeLayout footerLayout;
    
    private AppCompatImageView toggleButton;
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(LayoutIds.splicingCategoryFragment, container, false);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // host stays null when the activity does not implement EditorCallback, and the theme then
        // stays DEFAULT.
        if (activity instanceof EditorCallback)
            host = (EditorCallback) activity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            firstLoad = true;
            // getInt returns 0 when the key is absent.
            selectedPosition = bundle.getInt("layoutSelectPosition");
            boolean initLoad = bundle.getBoolean("layoutInitLoad");
            selectPath = bundle.getString("initSelectPath");
            deviceLevel = bundle.getInt("deviceLevel");
            immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            // A false argument leaves the field unchanged; only true is copied over.
            if (initLoad)
                this.initLoad = true;
            // Starting both positions equal means the first load applies a selection only if the
            // match moves it or initLoad is set.
            lastSelectedPosition = selectedPosition;
            imageSize = bundle.getInt("splicingImageSize");
            groupName = "splicingCollage" + imageSize;
        }
        if (host != null)
            themeStyle = host.getViewMode();
        // The WHITE theme changes both text and background colours, while other themes change the
        // text colour only.
        if (themeStyle == EditorCallback.ViewMode.WHITE) {
            textColor = getResources().getColor(ColorRes.whiteThemeText);
            backgroundColor = getResources().getColor(ColorRes.whiteThemeBackground);
        } else {
            textColor = getResources().getColor(ColorRes.defaultText);
        }
        // Only the language code "ar" turns on the right-to-left scroll adjustment.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar"))
            isRtl = true;
    }
    
    /**
     * Bound to the main looper, so the delayed selection runs on the UI thread.
     */
    private static class FragmentHandler extends Handler {
        
        // 对外部类的弱引用，这样就可以避免内存泄露
        private final WeakReference<SplicingCategoryFragment> fragmentRef;
        
        public FragmentHandler(SplicingCategoryFragment fragment) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }
        
        @Override
        public void handleMessage(@androidx.annotation.NonNull Message msg) {
            SplicingCategoryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                // The fragment has been collected, so the message is dropped.
                return;
            }
            if (msg.what == MSG_GO_ON_CLICK) {
                // Reads selectedPosition when the message is delivered, not when it was sent.
                fragment.onPosterClick(fragment.selectedPosition, false);
            }
        }
    }
    
    /**
     * Runs doInBackground on a worker thread and onPostExecute on the main thread, where it
     * changes the fragment's fields and the adapter.
     */
    class LoadItemsTask extends AsyncTask<String, String, String> {
        private final List<SplicingItem> loadedItems = new ArrayList<>();
        /**
         * A copy is taken when the task is created, so the observer can clear materialList while
         * this task iterates.
         */
        private final List<PosterItem> materials = new ArrayList<>(materialList);
        
        @Override
        protected String doInBackground(String... strings) {
            if (materialList != null) {
                // Items are collected into a separate list here and copied into the list instance
                // the adapter was built with on the main thread.
                if (loadedItems.size() > 0) {
                    loadedItems.clear();
                }
                for (int i = 0; i < materials.size(); i++) {
                    PosterItem itemInfo = materials.get(i);
                    // Only styles 0 and 2 become items. i stays the material index, so the layout
                    // lookup and setIndex use it. For example, styles [0,1,2] give items with
                    // index 0 and 2 at list positions 0 and 1.
                    if (itemInfo.getStyle() == 0 || itemInfo.getStyle() == 2) {
                        String path = itemInfo.getPath();
                        if (!android.text.TextUtils.isEmpty(path) && itemProvider != null) {
                            // Looks up the layout by the poster's position in the material list,
                            // not by its position in loadedItems.
                            SplicingLayout layout = itemProvider.getItem(i);
                            if (layout != null) {
                                SplicingItem splicingItem = new SplicingItem();
                                splicingItem.setIndex(i);
                                splicingItem.setAssetUrl(layout.getAssetUrl());
                                splicingItem.setLayout(layout);
                                splicingItem.setPoster(itemInfo);
                                loadedItems.add(splicingItem);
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
            // Refills the shared list in place on the main thread.
            splicingItems.clear();
            splicingItems.addAll(loadedItems);
            if (pendingReload || selectPathOnly) {
                selectPathOnly = false;
                pendingReload = false;
                // Reapplies the filter for the old position using selectPath before the position
                // is recalculated below.
                updateSelectedItem(selectPath);
            }
            // A null or unmatched path gives -1, which falls back to the first item.
            selectedPosition = findItemIndex(selectPath);
            if (selectedPosition == -1) {
                selectedPosition = 0;
            }
            if (lastSelectedPosition < 0) {
                lastSelectedPosition = 0;
            }
            // On the first load with no path, the position from the arguments wins and its
            // poster's path is adopted.
            if (firstLoad && TextUtils.isEmpty(selectPath)) {
                selectedPosition = lastSelectedPosition;
                if (selectedPosition < splicingItems.size() && splicingItems.get(selectedPosition) != null) {
                    selectPath = splicingItems.get(selectedPosition).getPoster().getPath();
                }
            }
            adapter.setPosters(splicingItems, selectedPosition);
            // When the list is empty, position 0 is not below size 0, so no scroll happens.
            if (selectedPosition < splicingItems.size()) {
                recyclerView.smoothScrollToPosition(selectedPosition);
            }
            // Applies the selection only when it moved or initLoad forces it; otherwise the
            // adapter highlight is the only change.
            if (selectedPosition != lastSelectedPosition || initLoad) {
                initLoad = false;
                lastSelectedPosition = selectedPosition;
                if (firstLoad && handler != null) {
                    // On first load, hide the panel and apply the selection after a delay
                    int delay = imageSize * 200;
                    hidePanel(200, false);
                    handler.sendEmptyMessageDelayed(MSG_GO_ON_CLICK, delay);
                } else {
                    onPosterClick(selectedPosition, false);
                }
            }
            firstLoad = false;
        }
    }
    
    /**
     * Clears the adapter highlight at selectedPosition and re-adds that layout's filter with the
     * last flag false, unlike onPosterClick, which passes true. It does nothing without a listener
     * or with position -1, and an empty path skips only addFilter.
     */
    public void updateSelectedItem(String path) {
        if (listener != null && selectedPosition != -1) {
            adapter.resetSelection(selectedPosition);
            if (splicingItems == null || selectedPosition >= splicingItems.size())
                return;
            SplicingLayout layout = splicingItems.get(selectedPosition).getLayout();
            if (!android.text.TextUtils.isEmpty(path) && layout != null)
                listener.addFilter(layout, path, selectedPosition, false);
        }
    }
    
    /**
     * Slides panelLayout down by bottomLayout's height and turns off adapter selection. If there
     * is no view or the panel is already hidden, it only calls setVisible(true) when
     * notifyListener is set.
     */
    public void hidePanel(int duration, final boolean notifyListener) {
        if (bottomLayout != null && panelVisible) {
            int height = bottomLayout.getHeight();
            adapter.setSelectionEnabled(false);
            // The height is read at call time, so an unmeasured layout gives 0 and the panel does
            // not move.
            animator = android.animation.ValueAnimator.ofFloat(0, 1 * height);
            animator.setDuration(duration);
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    panelLayout.setTranslationY(value);
                }
            });
            animator.addListener(new android.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(android.animation.Animator animation) {
                
                }
                
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    // The listener hears about hiding only after the slide ends, and only when the
                    // caller asked for it.
                    if (listener != null && notifyListener) {
                        listener.setVisible(false);
                    }
                }
                
                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                
                }
                
                @Override
                public void onAnimationRepeat(android.animation.Animator animation) {
                
                }
            });
            animator.start();
            // Set at animation start, so a togglePanel during the slide goes the other way.
            panelVisible = false;
            updateToggleButton();
        } else {
            if (listener != null && notifyListener)
                listener.setVisible(true);
        }
    }
    
    /**
     * Runs whether or not the panel is already visible, always with a fixed 500 ms slide back to
     * translation 0.
     */
    public void showPanel() {
        if (bottomLayout != null) {
            int height = bottomLayout.getHeight();
            adapter.setSelectionEnabled(true);
            animator = android.animation.ValueAnimator.ofFloat(1 * height, 0);
            animator.setDuration(500);
            animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    panelLayout.setTranslationY(value);
                }
            });
            animator.start();
            panelVisible = true;
            updateToggleButton();
        }
    }
    
    /**
     * duration applies only when hiding, because showPanel uses its own fixed length.
     */
    public void togglePanel(int duration) {
        if (panelVisible) {
            hidePanel(duration, false);
        } else {
            showPanel();
        }
    }
    
    private void updateToggleButton() {
        // The selected state marks the panel as hidden.
        toggleButton.setSelected(!panelVisible);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops a pending MSG_GO_ON_CLICK so the selection is not applied after the views are
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        int index = selectedPosition;
        // Checks runs only for a selection past the first item, inside the list, with no reload
        // pending.
        if (materialList != null && index < materialList.size() && !pendingReload && index > 0) {
            boolean needRefresh = false;
            for (int i = 0; i < materialList.size(); i++) {
                PosterItem itemInfo = materialList.get(i);
                String path = itemInfo.getPath();
                if (!TextUtils.isEmpty(path) && itemInfo.getStyle() == 2) {
                    if (!new File(path).exists()) {
                        // One thread per missing style-2 file asks the repository to update that
                        // cover.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (resourceManager != null)
                                    resourceManager.updateSplicingCover(itemInfo);
                            }
                        }).start();
                        needRefresh = true;
                    }
                }
            }
            if (needRefresh) {
                // Only the stored index and the adapter highlight move to 0; no filter is applied
                // here.
                selectedPosition = 0;
                if (adapter != null)
                    adapter.setSelectedPosition(0);
            }
        }
    }
    
    @SuppressLint("LongLogTag")
    @Override
    public void onPosterClick(int position, boolean updateLast) {
        // With updateLast true the previous position is remembered; the handler and the post-load
        // path pass false.
        if (updateLast) {
            lastSelectedPosition = selectedPosition;
        }
        selectedPosition = position;
        // An out-of-range position is still stored, but nothing is applied.
        if (listener != null && splicingItems != null && position < splicingItems.size()) {
            String path = splicingItems.get(position).getPoster().getPath();
            selectPath = path;
            SplicingLayout layout = splicingItems.get(position).getLayout();
            if (path != null && layout != null)
                listener.addFilter(layout, path, position, true);
            if (selectedPosition >= 1 && isRtl) {
                // In an Arabic locale it scrolls to the previous item instead of the selected one.
                recyclerView.smoothScrollToPosition(selectedPosition - 1);
            }
        }
    }
    
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shopButton = view.findViewById(ViewIds.shopButton);
        recyclerView = view.findViewById(ViewIds.coverList);
        shopButton.setOnClickListener(this);
        panelLayout = view.findViewById(ViewIds.panelLayout);
        bottomLayout = view.findViewById(ViewIds.bottomLayout);
        toggleButton = view.findViewById(ViewIds.toggleButton);
        toggleButton.setOnClickListener(this);
        footerLayout = view.findViewById(ViewIds.footerLayout);
        handler = new FragmentHandler(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        
        if (host != null) {
            // itemProvider comes from the host's filters, so LoadItemsTask depends on this step.
            listener = host.getLutHost();
            itemProvider = listener.getFilters();
        }
        // The adapter gets the shared splicingItems list that LoadItemsTask refills.
        adapter = new PosterCoverListAdapter(getActivity(), splicingItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnPosterClickListener(this);
        resourceManager = CutoutRepositoryProvider.getInstance(getActivity()).getRepository();
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed;
        // groupName from onCreate picks the poster group.
        ViewModelProvider
                .AndroidViewModelFactory
                .getInstance(getActivity().getApplication())
                .create(CutoutDataViewModel.class)
                .getPosters(groupName)
                .observe(getViewLifecycleOwner(), new Observer<List<DownloadableItem>>() {
                    @Override
                    public void onChanged(List<DownloadableItem> posterItemList) {
                        if (posterItemList != null && materialList != null) {
                            materialList.clear();
                            materialList.addAll(posterItemList);
                            for (int j = 0; j < materialList.size(); j++) {
                                PosterItem item = materialList.get(j);
                                item.refresh();
                                // A style-2 entry whose file vanished gets state 1 and flag and
                                // count 0, and sets pendingReload so the next load reapplies the
                                // selection.
                                if (item.getStyle() == 2 && !TextUtils.isEmpty(item.getPath())) {
                                    if (!new File(item.getPath()).exists()) {
                                        pendingReload = true;
                                        item.setState(1);
                                        item.setFlag(0);
                                        item.setCount(0);
                                        materialList.set(j, item);
                                    }
                                }
                            }
                            // Each data change starts a new task with a fresh snapshot.
                            new LoadItemsTask().execute();
                        }
                    }
                });
        
        if (themeStyle != EditorCallback.ViewMode.DEFAULT) {
            bottomLayout.setBackgroundColor(backgroundColor);
            shopButton.setColorFilter(getResources().getColor(ColorRes.themedIconTint));
            toggleButton.setImageResource(ImageResIds.toggleIconThemed);
        } else {
            toggleButton.setImageResource(ImageResIds.toggleIconDefault);
        }
        // Not selected means the panel is shown.
        toggleButton.setSelected(false);
    }
    
    /**
     * Returns the first list position whose poster path equals path, or -1 for an empty or
     * unmatched path. It returns a list position, not the material index.
     */
    private int findItemIndex(String path) {
        for (int i = 0; i < splicingItems.size(); i++) {
            PosterItem itemInfo = splicingItems.get(i).getPoster();
            if (!TextUtils.isEmpty(path)) {
                if (path.equals(itemInfo.getPath())) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.shopButton) {
            if (getActivity() != null) {
                // Sends the current selection and group; the result returns through
                // onActivityResult under requestCode.
                Intent intent = new Intent(getActivity(), SplicingShopActivity.class);
                intent.putExtra("selectPosition", selectedPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                intent.putExtra(ShopConstants.IMMERSIVE_STATUS_BAR, immersiveStatusBar);
                intent.putExtra("key_shop_style_type", EditorConfig.getDefaultTheme());
                startActivityForResult(intent, requestCode);
                getActivity().overridePendingTransition(AnimationResources.shopEnter, AnimationResources.shopExit);
            }
        } else if (id == ViewIds.toggleButton) {
            // The toggle button clears the host's filters rather than sliding the panel.
            if (listener != null)
                listener.clearFilters();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Only a successful result for this fragment's request code is handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                String splicingPath = data.getStringExtra("splicingPath");
                String selectPath = data.getStringExtra("selectPath");
                initLoad = data.getBooleanExtra("splicingClick", false);
                // A splicingPath wins. When only selectPath comes back, it is used and
                // selectPathOnly is set for the next load.
                if (!TextUtils.isEmpty(splicingPath)) {
                    this.selectPath = splicingPath;
                }
                if (TextUtils.isEmpty(splicingPath) && !TextUtils.isEmpty(selectPath)) {
                    selectPathOnly = true;
                    this.selectPath = selectPath;
                }
                // An index of -1 makes updateSelectedItem do nothing, and the scroll is skipped
                // outside the list; pendingReload still makes the next load reapply the selection.
                int index = findItemIndex(this.selectPath);
                if (index != this.selectedPosition) {
                    this.selectedPosition = index;
                    pendingReload = true;
                    updateSelectedItem(splicingPath);
                    if (this.selectedPosition != -1 && this.selectedPosition < splicingItems.size()) {
                        recyclerView.smoothScrollToPosition(this.selectedPosition);
                    }
                }
            }
        }
    }
}
