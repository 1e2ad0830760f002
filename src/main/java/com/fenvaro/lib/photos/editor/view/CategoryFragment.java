/*
 * Builds the horizontal strip of editing tools shown under the photo editor and turns a tap on a
 * tool into a call on the host's BeautyHost. onCreate reads the fragment arguments and takes the
 * EditorCallback from the hosting activity. It then picks an item width from the screen width and
 * fills the item list for the current crop mode, or with four fixed items in the multiple mode.
 * onViewCreated hands that list to a horizontal RecyclerView. The fragment, its adapter and its
 * view holders share selectedPosition and selected: onClick and the public select and reset
 * methods change them, and bind reads them to draw the highlight, so some tools stay selected or
 * switched on until a later tap on another tool first closes or switches off the previous one.
 */
package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.BeautyHost;
import app.editor.EditorCallback;
import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import device.navigation.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片编辑分类标签Fragment
 **/
public final class CategoryFragment extends Fragment {

    private final String TAG = "CategoryMainFragment";
    /**
     * Adapter position of the highlighted row, or -1 when none is highlighted; onClick,
     * selectItem, resetSelection and updateSelection write it, and bind compares it with each
     * row's own position.
     */
    private int selectedPosition = -1;
    private int pendingPosition = -1;
    /**
     * Fixed pixel width given to each row in Poster, Splicing and the multiple mode, worked out
     * once in onCreate from the screen width; other modes keep the width from the item layout.
     */
    private int itemWidth;
    /**
     * Set from the key_new_multiple argument; it switches to the four multiple items, the other
     * row layout, and a highlight drawn by icon visibility instead of the selected row state.
     */
    private boolean newMultiple = false;
    /**
     * Set from the key_go_beauty argument; in Single mode it alone decides whether the toggle
     * button shows.
     */
    private boolean goBeauty = false;
    /**
     * Used only in the multiple mode: updateSelection sets it and bind passes it to setSelected on
     * every row's icon.
     */
    private boolean selected = false;
    /**
     * Set only when the hosting activity implements EditorCallback; while it is null the item list
     * stays empty, so the adapter creates no holders and the holder code that calls it never runs.
     */
    private EditorCallback editor;
    /**
     * Taken from editor in onCreate; every tool action goes through it, and every use sits behind
     * a null check.
     */
    private BeautyHost editorActions;
    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutCompat rootLayout;
    private AppCompatRadioButton toggleButton;

    private List<CategoryItem> items;

    /**
     * 读取数据
     */
    private void readArguments() {
        // Missing keys read as false, and with no arguments both flags keep their false defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            goBeauty = bundle.getBoolean("key_go_beauty");
            newMultiple = bundle.getBoolean("key_new_multiple");
        }
    }

    /**
     * 切换按钮点击事件
     *
     * @param v 切换按钮
     */
    private void onToggleClick(View v) {
        if (editorActions != null) {
            editorActions.toggle();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取配置数据
        readArguments();
        // 设置编辑和view所处Activity绑定
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editor = (EditorCallback) activity;
            editorActions = editor.getBeautyHost();
        }

        // 得到窗口管理
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // 得到屏幕
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics of the default display give the full screen width in pixels, which the row
        // widths below are cut from.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // With a screen width of 1080 px, the multiple mode gives 270 px per row, Splicing on API
        // N or lower gives 360 px, and every other case gives 216 px; with no editor itemWidth
        // stays 0.
        if (editor != null) {
            // 根据不同模式计算Item宽度
            if (newMultiple) {
                itemWidth = width / 4;
            } else {
                if (editor.getLayoutMode() == EditorCallback.CropMode.Splicing) {
                    // The divisor matches the item count: Splicing drops sticker and mosaic on API
                    // N and below, leaving three items, and above N it has five.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        itemWidth = width / 3;
                    } else {
                        itemWidth = width / 5;
                    }
                } else {
                    itemWidth = width / 5;
                }
            }
        }

        // Item集合
        items = new ArrayList<>();
        // 布局
        CategoryItem layoutItem = new CategoryItem(1, StringResIds.layoutTitle, ImageResIds.layoutIcon, ImageResIds.layoutIconAlt);
        // 网格
        CategoryItem gridItem = new CategoryItem(2, StringResIds.gridTitle, ImageResIds.gridIcon, ImageResIds.gridIconAlt);
        // 背景
        CategoryItem backgroundItem = new CategoryItem(3, StringResIds.backgroundTitle, ImageResIds.backgroundIcon, ImageResIds.backgroundIconAlt);
        // 形状
        CategoryItem shapeItem = new CategoryItem(19, StringResIds.shapeTitle, ImageResIds.shapeIcon, ImageResIds.shapeIconAlt);
        // 裁剪
        new CategoryItem(4, StringResIds.cropTitle, ImageResIds.cropIcon, ImageResIds.cropIcon);
        // 表情
        CategoryItem stickerItem = new CategoryItem(5, StringResIds.stickerTitle, ImageResIds.stickerIcon, ImageResIds.stickerIcon);
        // 文字
        CategoryItem textItem = new CategoryItem(6, StringResIds.textTitle, ImageResIds.textIcon, ImageResIds.textIcon);
        // 画笔
        CategoryItem paintItem = new CategoryItem(7, StringResIds.paintTitle, ImageResIds.paintIcon, ImageResIds.paintIcon);
        // 马赛克
        CategoryItem mosaicItem = new CategoryItem(8, StringResIds.mosaicTitle, ImageResIds.mosaicIcon, ImageResIds.mosaicIcon);
        // 边框
        CategoryItem frameItem = new CategoryItem(9, StringResIds.frameTitle, ImageResIds.frameIcon, ImageResIds.frameIcon);
        // 滤镜
        CategoryItem filterItem = new CategoryItem(16, StringResIds.filterTitle, ImageResIds.filterIcon, ImageResIds.filterIcon);
        // 装饰
        CategoryItem decorItem = new CategoryItem(17, StringResIds.decorTitle, ImageResIds.decorIcon, ImageResIds.decorIcon);
        // 特效
        CategoryItem effectItem = new CategoryItem(18, StringResIds.effectTitle, ImageResIds.effectIcon, ImageResIds.effectIcon);
        // 画质调整
        CategoryItem adjustItem = new CategoryItem(20, StringResIds.adjustTitle, ImageResIds.adjustIcon, ImageResIds.adjustIcon);
        // 亮度调整
        CategoryItem lightItem = new CategoryItem(21, StringResIds.lightTitle, ImageResIds.lightIcon, ImageResIds.lightIcon);
        // 肤质调整
        CategoryItem skinItem = new CategoryItem(22, StringResIds.skinTitle, ImageResIds.skinIcon, ImageResIds.skinIcon);
        // 画质调整
        CategoryItem sharpenItem = new CategoryItem(23, StringResIds.sharpenTitle, ImageResIds.sharpenIcon, ImageResIds.sharpenIcon);
        // 注释
        CategoryItem noteItem = new CategoryItem(24, StringResIds.noteTitle, ImageResIds.noteIcon, ImageResIds.noteIcon);


        // MASK
        CategoryItem maskItem = new CategoryItem(25, StringResIds.layoutTitle, ImageResIds.layoutIcon, ImageResIds.layoutIconAlt);
        //STYLE
        CategoryItem styleItem = new CategoryItem(32, StringResIds.shapeTitle, ImageResIds.shapeIcon, ImageResIds.shapeIconAlt);
        //Cutout
        CategoryItem cutoutItem = new CategoryItem(33, StringResIds.cutoutTitle, ImageResIds.cutoutIcon, ImageResIds.cutoutIconAlt);
        //Sticky
        CategoryItem stickyItem = new CategoryItem(34, StringResIds.stickyTitle, ImageResIds.stickyIcon, ImageResIds.stickyIconAlt);

        // 从图形中切片
        CategoryItem splitItem = new CategoryItem(35, StringResIds.splitTitle, ImageResIds.splitIcon, ImageResIds.splitIcon);
        // 锐化
        CategoryItem sharpenChildItem = new CategoryItem(36, StringResIds.sharpenChildTitle, ImageResIds.sharpenChildIcon, ImageResIds.sharpenChildIcon);

        // 灰度排名
        CategoryItem rankingItem = new CategoryItem(37, StringResIds.layoutTitle, ImageResIds.multipleIcon, ImageResIds.multipleIconAlt);
        // 像头艺术
        CategoryItem artItem = new CategoryItem(38, StringResIds.decorTitle, ImageResIds.multipleIcon, ImageResIds.multipleIconAlt);
        // 像头AR
        CategoryItem arItem = new CategoryItem(39, StringResIds.frameTitle, ImageResIds.multipleIcon, ImageResIds.multipleIconAlt);
        // 像头换脸
        CategoryItem exchangeItem = new CategoryItem(40, StringResIds.stickerTitle, ImageResIds.multipleIcon, ImageResIds.multipleIconAlt);
        // Every CategoryItem above is created each time, but only those added here appear, and the
        // order of adding is the adapter position that onClick and bind work with.
        if (editor != null) {
            // The multiple mode shows only its four items, with ranking first at position 0.
            if (newMultiple) {
                items.add(rankingItem);
                items.add(artItem);
                items.add(arItem);
                items.add(exchangeItem);
            } else {
                // Each mode adds its own leading tools first, so in Poster and Splicing the toggle
                // item (cutout or sticky) sits at position 0; Single and modes not named here add
                // none.
                if (editor.getLayoutMode() == EditorCallback.CropMode.Collage) {
                    items.add(layoutItem);
                    items.add(backgroundItem);
                    items.add(shapeItem);
                } else if (editor.getLayoutMode() == EditorCallback.CropMode.Free) {
                    items.add(maskItem);
                    items.add(styleItem);
                } else if (editor.getLayoutMode() == EditorCallback.CropMode.Poster) {
                    items.add(cutoutItem);
                } else if (editor.getLayoutMode() == EditorCallback.CropMode.Splicing) {
                    items.add(stickyItem);
                }
                // Frame and decor follow in every non-multiple mode.
                items.add(frameItem);
                items.add(decorItem);
                if (editor.getLayoutMode() == EditorCallback.CropMode.Single) {
                    items.add(textItem);
                }
                if (editor.getLayoutMode() == EditorCallback.CropMode.Collage) {
                    items.add(gridItem);
                }
                // Splicing gets sticker and mosaic only above API N and never paint; all other
                // modes get sticker, paint and mosaic.
                if (editor.getLayoutMode() == EditorCallback.CropMode.Splicing) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        items.add(stickerItem);
                        items.add(mosaicItem);
                    }
                } else {
                    items.add(stickerItem);
                    items.add(paintItem);
                    items.add(mosaicItem);
                }

                // Single mode alone adds these nine tools, so its list ends with 15 items: frame,
                // decor, text, sticker, paint, mosaic, then the nine added here.
                if (editor.getLayoutMode() == EditorCallback.CropMode.Single) {

                    items.add(splitItem);
                    items.add(sharpenChildItem);
                    items.add(skinItem);
                    items.add(sharpenItem);

                    items.add(noteItem);
                    items.add(lightItem);
                    items.add(adjustItem);
                    items.add(filterItem);
                    items.add(effectItem);
                }

            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.categoryFragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        recyclerView = view.findViewById(ViewIds.categoryList);
        toggleButton = view.findViewById(ViewIds.toggleButton);
        rootLayout = view.findViewById(ViewIds.categoryRoot);


        // 设置适配器和布局摆放
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation lays the tools out as one scrolling row; with itemWidth at a
        // fifth of the screen, five fit across at once.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The WHITE view mode recolours the strip background; otherwise the layout's own
        // background stays.
        if (editor != null && editor.getViewMode() == EditorCallback.ViewMode.WHITE){
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.whiteBackground));
        }
        // The adapter gets the same list object built in onCreate, so the holders' lookups and the
        // adapter's positions refer to one list.
        adapter = new CategoryAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        // 设置切换按钮点击事件
        toggleButton.setOnClickListener(this::onToggleClick);
        // 根据编辑模式设置切换按钮是否显示
        if (editor != null && editor.getLayoutMode() == EditorCallback.CropMode.Single) {
            // Only Single mode touches the toggle button's visibility; in other modes it keeps
            // whatever the layout declares.
            toggleButton.setVisibility(goBeauty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 选择Item
     *
     * @param action 列表位置
     */
    public void selectItem(int action) {
        // Before onViewCreated has built the adapter the call is ignored and the selection is not
        // stored.
        if (adapter != null) {
            selectedPosition = action;
            // Only the given row is rebound, so a row highlighted before keeps its look until
            // something else rebinds it.
            adapter.notifyItemChanged(action);
        }
    }

    /**
     * 重置选中状态
     */
    public void resetSelection() {
        // Outside the multiple mode all rows are rebound and the selection cleared; the rebinding
        // happens on a later layout pass, so the rows already see -1.
        if (adapter != null && !newMultiple) {
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
        } else if (newMultiple) {
            // In the multiple mode the current selection is kept and re-applied, which rebinds
            // every row.
            updateSelection(selectedPosition, selected);
        }
    }

    /**
     * 更新选择
     */
    public void updateSelection(int itemPosition, boolean isSelected) {
        // Ignored before the adapter exists, like selectItem; unlike it, every row is rebound, so
        // the old highlight is cleared too.
        if (adapter != null) {
            selected = isSelected;
            selectedPosition = itemPosition;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchanging description of one tool: itemId is the key onClick switches on and bind checks
     * for highlighting. The constructor takes the title before the icons, and fallbackIconRes is
     * used only when setting iconRes throws.
     */
    private final class CategoryItem {
        // 数据
        private final int itemId;
        private final int iconRes;
        private final int titleRes;
        private final int fallbackIconRes;

        /**
         * 构建Category-Item
         *
         * @param iconRes 图标id
         * @param titleRes 标题id
         */
        public CategoryItem(int itemId, int titleRes, int iconRes, int fallbackIconRes) {
            this.itemId = itemId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.fallbackIconRes = fallbackIconRes;
        }
    }

    /**
     * 适配器
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        /**
         * Same list object as the fragment's items field, not a copy.
         */
        private final List<CategoryItem> items;
        private final LayoutInflater inflater;

        /**
         * 构建适配器
         *
         * @param context 上下文
         * @param items   数据集合
         */
        public CategoryAdapter(Context context, List<CategoryItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            // The multiple mode uses its own row layout; both layouts must contain the title and
            // icon ids the view holder looks up.
            if (newMultiple) {
                itemView = inflater.inflate(LayoutIds.categoryMultipleItem, parent, false);
            } else {
                // 加载布局
                itemView = inflater.inflate(LayoutIds.categoryItem, parent, false);
            }

            // 设置宽度
            if (editor.getLayoutMode() == EditorCallback.CropMode.Poster
                    || editor.getLayoutMode() == EditorCallback.CropMode.Splicing
                    || newMultiple
            ) {
                // Overrides the layout width with itemWidth only in Poster, Splicing and the
                // multiple mode; other modes keep the row layout's width.
                itemView.getLayoutParams().width = itemWidth;
            }
            return new CategoryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            CategoryItem item = items.get(position);
            // Any exception while binding, such as a missing resource, is logged and the row keeps
            // whatever it showed before.
            try {
                holder.bind(item);
            } catch (Exception e) {
                Log.e(TAG, "resources not found");
            }
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }


    /**
     * Holds one row's title and icon and is its own click listener; as an inner class of the
     * fragment it works on the fragment's items, selectedPosition and editorActions.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        /**
         * 持有构造
         *
         * @param itemView Item根布局View
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            iconView = itemView.findViewById(ViewIds.itemIcon);
            itemView.setOnClickListener(this);
            // In WHITE mode the icon tint and title colour are set once here; bind then recolours
            // them per row depending on selection.
            if (editor.getViewMode() == EditorCallback.ViewMode.WHITE){
                iconView.setColorFilter(getResources().getColor(ColorRes.whiteIconFilter));
                titleView.setTextColor(getResources().getColor(ColorRes.whiteForeground));
            }
        }

        /**
         * 绑定数据
         *
         * @param item Item数据
         */
        private void bind(CategoryItem item) {
            // 设置图标
            titleView.setText(item.titleRes);
            // If setting the icon throws, the fallback icon is set as the view background instead.
            try {
                iconView.setImageResource(item.iconRes);
            } catch (Exception e) {
                iconView.setBackgroundResource(item.fallbackIconRes);
            }

            // 当前位置
            int curPosition = getAdapterPosition();

            // 多选模式选中处理
            if (newMultiple) {
                // In the multiple mode only the selected row shows its icon; INVISIBLE rather than
                // GONE keeps the icon's space in the row.
                if (curPosition == selectedPosition) {
                    iconView.setVisibility(View.VISIBLE);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.multipleSelectedText));
                } else {
                    iconView.setVisibility(View.INVISIBLE);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.normalText));
                }
                // The same selected flag goes to every row's icon, not only the highlighted one.
                iconView.setSelected(selected);
            } else {
                // 设置Item选中状态
                itemView.setSelected(selectedPosition == curPosition);
                // 选择对应Item时状态处理
                if (selectedPosition == curPosition && (item.itemId == 1 ||
                        item.itemId == 3 || item.itemId == 2 ||
                        item.itemId == 25 || item.itemId == 33 ||
                        item.itemId == 34 || item.itemId == 37 ||
                        item.itemId == 38 || item.itemId == 39 ||
                        item.itemId == 40)) {
                    // Only ids 1, 2, 3, 25, 33, 34 and 37 to 40 get the selected text colour; a
                    // selected row with another id differs from unselected rows only by itemView's
                    // selected state.
                    titleView.setTextColor(getResources().getColor(ColorRes.selectedText));
                    if (editor.getViewMode() == EditorCallback.ViewMode.WHITE){
                        iconView.setColorFilter(getResources().getColor(ColorRes.whiteSelectedIcon));
                    }
                } else {
                    // Unselected rows are recoloured on every bind because RecyclerView reuses
                    // holders that may still carry a selected colour.
                    if (editor.getViewMode() == EditorCallback.ViewMode.WHITE){
                        iconView.setColorFilter(getResources().getColor(ColorRes.whiteNormal));
                        titleView.setTextColor(getResources().getColor(ColorRes.whiteNormal));
                    }else {
                        titleView.setTextColor(getResources().getColor(ColorRes.normalText));
                    }
                }
            }

        }

        @Override
        public void onClick(View v) {
            // The menu is made visible before the tap is checked, so rejected taps show it too.
            if (editorActions != null) {
                editorActions.setMenuVisible(true);
            }
            // A tap acts only when BitmapLoader.isClickAllowed(200) passes and the editor is not busy.
            // A rejected tap hides the toolbar instead.
            if (BitmapLoader.isClickAllowed(200) && (editorActions == null || !editorActions.isBusy())) {
                int position = getAdapterPosition();
                // A holder being removed reports NO_POSITION, and without a host nothing can be
                // opened.
                if (position != RecyclerView.NO_POSITION && editorActions != null) {
                    // 获得点击的Item
                    CategoryItem item = items.get(position);
                    // Dispatch by itemId; ids 33, 34 and 37 switch a mode on instead of opening a
                    // panel, and the code below switches them off again when another tool is
                    // tapped.
                    switch (item.itemId) {
                        case 1:
                            editorActions.openLayout();
                            break;
                        case 2:
                            editorActions.openGrid();
                            break;
                        case 3:
                            editorActions.openBackground();
                            break;
                        case 4:
                            editorActions.openCrop();
                            break;
                        case 5:
                            editorActions.openSticker();
                            break;
                        case 6:
                            editorActions.openText();
                            break;
                        case 7:
                            editorActions.openDraw();
                            break;
                        case 8:
                            editorActions.openMosaic();
                            break;
                        case 9:
                            editorActions.openFrame();
                            break;
                        case 16:
                            editorActions.openFilter();
                            break;
                        case 17:
                            editorActions.openDecor();
                            break;
                        case 18:
                            editorActions.openEffects();
                            break;
                        case 19:
                            editorActions.openShape();
                            break;
                        case 20:
                            editorActions.openAdjust();
                            break;
                        case 21:
                            editorActions.openLight();
                            break;
                        case 22:
                            editorActions.openSkin();
                            break;
                        case 23:
                            editorActions.openQuality();
                            break;
                        case 24:
                            editorActions.openNote();
                            break;
                        case 25:
                            editorActions.openMask();
                            break;
                        case 32:
                            editorActions.openStyle();
                            break;
                        case 33:
                            editorActions.setCutout(true);
                            break;
                        case 34:
                            editorActions.setSticky(true);
                            break;
                        case 35:
                            editorActions.openSplit();
                            break;
                        case 36:
                            editorActions.openSharpen();
                            break;
                        case 37:
                            editorActions.setGlow(true);
                            break;
                        case 38:
                            editorActions.openArt();
                            break;
                        case 39:
                            editorActions.openAr();
                            break;
                        case 40:
                            editorActions.openExchange();
                            break;
                        default:
                            break;
                    }

                    // 是否需要保持位置选中，否则执行选择操作
                    boolean needKeepPosition = (item.itemId == 2 || item.itemId == 3 ||
                            item.itemId == 1 || item.itemId == 25);
                    // Layout, grid, background and mask stay highlighted while their panel is
                    // open, but only when nothing else is selected; e.g. in Collage mode, tapping
                    // background at position 1 sets selectedPosition to 1.
                    if (needKeepPosition && selectedPosition == -1) {
                        // 保持选择的位置 关闭二级页面 Category界面还需要保持选中显示 背景-拼图也保持选中
                        selectedPosition = position;
                        if (adapter != null) {
                            adapter.notifyItemChanged(position);
                        }
                    } else {
                        if (item.itemId == 34 || item.itemId == 33
                                || item.itemId == 37) {
                            // In every list that holds id 33, 34 or 37 that item is added first,
                            // so 0 is its own position and it becomes the selection; only the
                            // tapped row is rebound.
                            selectedPosition = 0;
                            if (adapter != null) {
                                adapter.notifyItemChanged(position);
                            }

                        } else {
                            if (selectedPosition != -1) { // 上一个位置如果是背景 网格 布局
                                // A tap on a different tool first undoes the previous one: a panel
                                // tool is called again and a toggle is switched off. Continuing
                                // the Collage example, tapping layout at position 0 calls
                                // openLayout, then openBackground, then moves the selection to 0;
                                // tapping layout once more calls openLayout and only clears the
                                // selection.
                                CategoryItem lastItem = items.get(selectedPosition);
                                if (item.itemId != lastItem.itemId) { // 如果两个操作不是同一个动作
                                    if (lastItem.itemId == 2) {  //那么上一个操作是 GRID
                                        editorActions.openGrid();
                                    } else if (lastItem.itemId == 3) {  //那么上一个操作是 BACKGROUND
                                        editorActions.openBackground();
                                    } else if (lastItem.itemId == 1) {  //那么上一个操作是 LAYOUT
                                        editorActions.openLayout();
                                    } else if (lastItem.itemId == 25) {  //那么上一个操作是 MASK
                                        editorActions.openMask();
                                    } else if (lastItem.itemId == 33) {
                                        editorActions.setCutout(false);
                                    } else if (lastItem.itemId == 34) {
                                        editorActions.setSticky(false);
                                    } else if (lastItem.itemId == 37) {
                                        editorActions.setGlow(false);
                                    }
                                }
                                // 上一个和当前位置进行取消选择
                                if (!newMultiple) {
                                    // The multiple mode skips this block, so there the selection
                                    // stays as it was; otherwise the old row is cleared first, and
                                    // a second tap on the same tool leaves nothing selected.
                                    int curSelectedPosition = selectedPosition;
                                    selectedPosition = -1;
                                    if (adapter != null) {
                                        adapter.notifyItemChanged(curSelectedPosition);
                                    }
                                    if (item.itemId != lastItem.itemId) {
                                        selectedPosition = position;
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(position);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 刷新当前Item
                    if (adapter != null) {
                        // A tap without a position or host only rebinds this row.
                        adapter.notifyItemChanged(position);
                    }
                }
            } else {
                // 取消相应的编辑状态
                if (editorActions != null) {
                    editorActions.setToolbarVisible(false);
                }
            }
        }
    }
}
