/*
 * Full-screen, top-anchored dialog that lets the user pick another edit type (collage, free,
 * poster or splicing) and relaunches the editor with the same image list and pass-through
 * settings. The constructor copies those settings and resolves the theme. onCreate inflates the
 * layout, sizes the window, then calls bindViews before updateTypeIcons, which needs the bound
 * views to mark the current type, start the slide-and-fade entry in animatePanel and apply colors.
 * onClick either builds an EditorConfig for the chosen type, notifies the OnBeforeEditListener,
 * starts the editor and finishes the activity, or only dismisses.
 */
package com.fenvaro.lib.photos.editor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fenvaro.lib.photos.editor.EditorConfig;
import app.editor.EditorCallback.CropMode;
import app.editor.EditorCallback.ViewMode;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.StyleRes;
import app.resources.ViewIds;
import device.navigation.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑类型快速切换弹窗对话框。
 * <p>
 * 用户可在不同编辑类型之间切换，并沿用当前的图片 Uri 列表启动编辑器：
 * <ul>
 *   <li>拼图（Collage）</li>
 *   <li>自由（Free）</li>
 *   <li>海报（Poster）</li>
 *   <li>拼接（Splicing）</li>
 * </ul>
 * <p>
 * 启动编辑器前通过 {@link OnBeforeEditListener} 通知外部宿主。
 */
public class PopupTypeSwitchDialog extends Dialog implements View.OnClickListener {
    private final String TAG = "PopupTypeSwitch";
    /**
     * Supplies resources, BitmapLoader checks and the editor builder, and is finished after a
     * successful launch.
     */
    private Activity activity;
    /** 当前的编辑类型 */
    private CropMode currentType;
    /**
     * Passed to setFunctionType and compared with "collageSplicing" in applyColorScheme.
     */
    private String editMode;
    /**
     * Passed as the intent Uri, to BitmapLoader.isLongImage and to checkTypeSwitch.
     */
    private String imagePath;
    /**
     * Holds the constructor's functionType and goes to setIntentFrom and checkTypeSwitch.
     */
    private String imageName;
    /**
     * extra2, extra3 and extra4 hold label1, label2 and label3, and feed setDownloadTipTitle,
     * setDownloadTipContent and setJumpAppTipTitle respectively.
     */
    private String extra2;
    private String extra3;
    private String extra4;
    /**
     * Holds jumpAppIcon and goes to setJumpAppIcon and checkTypeSwitch.
     */
    private int maxSelect;
    /**
     * Holds jumpAppTipTitle and goes to setIntentAction and checkTypeSwitch.
     */
    private String extra1;
    /**
     * Read only as the last argument of checkTypeSwitch.
     */
    private boolean allowCrop;
    /**
     * Read only by setImmersiveStatusBar in each launching branch.
     */
    private boolean keepOriginal;
    /** 图片 Uri 列表 */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    /** 关闭弹窗时重置旋转角度的图标控件 */
    private AppCompatImageView anchorView;
    /** 编辑器主题样式（"default" 或 "white"） */
    private String colorTheme = "Default";
    /** 白色主题下选项图标与文字的颜色 */
    private int primaryColor = Color.BLACK;
    /**
     * Replaced from resources only in the white theme; otherwise it keeps its white initial value.
     */
    private int secondaryColor = Color.WHITE;
    /** 弹窗根视图 */
    private View rootView;
    /** 面板过渡动画时长（毫秒） */
    private static final int TRANSITION_DURATION = 500;
    /** 面板淡入的目标透明度 */
    private static final float ALPHA_VALUE = 0.9f;
    /** 布局填充器 */
    private LayoutInflater inflater;
    /** 面板滑动动画是否已到达终点 */
    private boolean isAnimating = false;
    /** 拼图选中标记 */
    private AppCompatImageView freeIcon;
    /** 自由模式选中标记 */
    private AppCompatImageView freeIconBackground;
    /** 海报选中标记 */
    private AppCompatImageView posterIcon;
    /** 拼接选中标记 */
    private AppCompatImageView splicingIcon;
    /** 选项面板，点击时关闭弹窗 */
    private LinearLayout panelLayout;
    /** 拼图选项布局 */
    private LinearLayout layoutCollageOption;
    /** 自由选项布局 */
    private LinearLayout layoutFreeOption;
    /** 取消区域布局 */
    private LinearLayout layoutCancelOption;
    /** 海报选项布局 */
    private LinearLayout layoutPosterOption;
    /** 拼接选项布局 */
    private LinearLayout layoutSplicingOption;

    /**
     * Tinted with primaryColor by applyColorScheme when the theme is not "default".
     */
    private AppCompatImageView optionIcon1;
    private AppCompatTextView optionLabel1;
    private AppCompatImageView optionIcon2;
    private AppCompatTextView optionLabel2;
    private AppCompatImageView optionIcon3;
    private AppCompatTextView optionLabel3;
    private AppCompatImageView optionIcon4;
    private AppCompatTextView optionLabel4;

    /**
     * 构造编辑类型快速切换弹窗对话框。
     *
     * @param activity     当前 Activity
     * @param selectImages 图片 Uri 列表
     * @param cropMode     当前编辑类型
     * @param imageView    关闭弹窗时重置旋转角度的图标控件
     * @param editorStyle  编辑器风格主题
     */
    public PopupTypeSwitchDialog(Activity activity, List<Uri> selectImages,
                                 CropMode cropMode,
                                 AppCompatImageView imageView, ViewMode editorStyle,
                                 String editMode, String imagePath, String functionType, String label1, String label2, String label3,
                                 int jumpAppIcon, String jumpAppTipTitle, boolean allowCrop, boolean keepOriginal) {
        super(activity, StyleRes.popupTypeSwitchDialogStyle);
        this.activity = activity;
        this.editMode = editMode;
        this.imagePath = imagePath;
        this.imageName = functionType;
        this.extra2 = label1;
        this.extra3 = label2;
        this.extra4 = label3;
        this.maxSelect = jumpAppIcon;
        this.extra1 = jumpAppTipTitle;
        this.allowCrop = allowCrop;
        this.keepOriginal = keepOriginal;

        // Copies the caller's elements into this dialog's own list, so later changes to the
        // caller's list do not reach the editor; a null list throws here.
        selectedUris.clear();
        selectedUris.addAll(selectImages);

        currentType = cropMode;
        this.anchorView = imageView;
        // Any style other than WHITE, including null, maps to "default", the value that
        // applyColorScheme compares against and the builders receive.
        if (editorStyle == ViewMode.WHITE) {
            colorTheme = "white";
        } else {
            colorTheme = "default";
        }
        if (editorStyle == ViewMode.WHITE) {
            // Only the white theme overrides primaryColor; under "default" it stays black, but
            // applyColorScheme never applies it then.
            primaryColor = activity.getResources().getColor(ColorRes.whiteThemeTextColor);
            secondaryColor = activity.getResources().getColor(ColorRes.whiteThemeSecondaryColor);
        }
        // Created here because onCreate needs it to inflate the layout before any view exists.
        inflater = LayoutInflater.from(activity);
    }

    /**
     * 根据 {@link #currentType} 只显示当前编辑类型的选中标记，
     * 然后播放面板入场动画并应用配色。
     */
    private void updateTypeIcons() {
        // A null currentType, or one matching none of the four branches, leaves each mark's
        // visibility as the layout inflated it.
        if (currentType != null) {
            // freeIconBackground is bound to the free-mode mark and freeIcon to the collage mark,
            // so the Free branch shows freeIconBackground.
            if (currentType == CropMode.Free) {
                freeIconBackground.setVisibility(View.VISIBLE);
                freeIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (currentType == CropMode.Collage) {
                freeIconBackground.setVisibility(View.INVISIBLE);
                freeIcon.setVisibility(View.VISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (currentType == CropMode.Poster) {
                freeIconBackground.setVisibility(View.INVISIBLE);
                freeIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.VISIBLE);
                splicingIcon.setVisibility(View.INVISIBLE);
            } else if (currentType == CropMode.Splicing) {
                freeIconBackground.setVisibility(View.INVISIBLE);
                freeIcon.setVisibility(View.INVISIBLE);
                posterIcon.setVisibility(View.INVISIBLE);
                splicingIcon.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the marks are set because applyColorScheme may override the poster and free
        // marks again in collageSplicing mode.
        animatePanel(true);
        applyColorScheme();
    }

    /**
     * 绑定弹窗内的视图组件，并为可点击控件设置点击监听器。
     */
    private void bindViews() {
        // Reads from rootView, so it only works after onCreate has inflated it.
        freeIcon = rootView.findViewById(ViewIds.collageSelectedMark);
        freeIconBackground = rootView.findViewById(ViewIds.freeSelectedMark);
        layoutCollageOption = rootView.findViewById(ViewIds.collageOptionLayout);
        layoutFreeOption = rootView.findViewById(ViewIds.freeOptionLayout);
        panelLayout = rootView.findViewById(ViewIds.optionPanelLayout);
        layoutCancelOption = rootView.findViewById(ViewIds.cancelLayout);
        layoutPosterOption = rootView.findViewById(ViewIds.posterOptionLayout);
        layoutSplicingOption = rootView.findViewById(ViewIds.splicingOptionLayout);
        posterIcon = rootView.findViewById(ViewIds.posterSelectedMark);

        optionIcon1 = rootView.findViewById(ViewIds.optionIcon1);
        optionLabel1 = rootView.findViewById(ViewIds.optionLabel1);
        optionIcon2 = rootView.findViewById(ViewIds.optionIcon2);
        optionLabel2 = rootView.findViewById(ViewIds.optionLabel2);
        optionIcon3 = rootView.findViewById(ViewIds.optionIcon3);
        optionLabel3 = rootView.findViewById(ViewIds.optionLabel3);
        optionIcon4 = rootView.findViewById(ViewIds.optionIcon4);
        optionLabel4 = rootView.findViewById(ViewIds.optionLabel4);


        splicingIcon = rootView.findViewById(ViewIds.splicingSelectedMark);

        // onClick routes purely by view id, so each mark and its option row lead to the same
        // branch.
        layoutCancelOption.setOnClickListener(this);
        freeIcon.setOnClickListener(this);
        freeIconBackground.setOnClickListener(this);
        posterIcon.setOnClickListener(this);
        layoutCollageOption.setOnClickListener(this);
        layoutFreeOption.setOnClickListener(this);
        // The panel itself maps to the cancel branch of onClick, so tapping it closes the dialog.
        panelLayout.setOnClickListener(this);
        layoutPosterOption.setOnClickListener(this);
        layoutSplicingOption.setOnClickListener(this);
    }

    /**
     * 更新面板的垂直位移。
     *
     * @param panelHeight 面板位移距离像素值
     * @param visible     面板是否进入可见状态
     * @param animation   当前的动画实例
     */
    private void updateSlideAnimation(int panelHeight, boolean visible, ValueAnimator animation) {
        // Called on every frame of the translation animator. isAnimating is reset each frame and
        // ends true only on the frame that lands on the target: 0 when showing, -panelHeight when
        // hiding.
        float animatedValue = (float) animation.getAnimatedValue();
        isAnimating = false;
        panelLayout.setTranslationY(animatedValue);
        // Exact equality with -panelHeight holds on the start frame when showing and the end frame
        // when hiding; with a 200 px distance, showing sets VISIBLE at -200 and hiding sets GONE
        // at -200.
        if (animatedValue == -panelHeight) {
            if (visible) {
                panelLayout.setVisibility(View.VISIBLE);
            } else {
                panelLayout.setVisibility(View.GONE);
            }
        }
        if (visible && animatedValue == 0) {
            isAnimating = true;
        } else if (!visible && animatedValue == -panelHeight) {
            isAnimating = true;
        }
    }

    /**
     * 应用 Alpha 动画数值至面板自身透明度。
     *
     * @param animation 当前的动画实例
     */
    private void applyAlpha(ValueAnimator animation) {
        // Driven by the 0 to 1 animator when showing, or 1 to 0 when hiding.
        float animatedValue = (float) animation.getAnimatedValue();
        panelLayout.setAlpha(animatedValue);
    }

    /**
     * 应用面板淡入/淡出动画状态。
     *
     * @param visible   是否设为可见面板
     * @param animation 当前的动画实例
     */
    private void applyFadeAlpha(boolean visible, ValueAnimator animation) {
        // Runs between 0 and ALPHA_VALUE (0.9); visibility is set only at exactly 0, which is the
        // start frame when showing and the end frame when hiding.
        float animatedValue = (float) animation.getAnimatedValue();
        panelLayout.setAlpha(animatedValue);
        if (animatedValue == 0) {
            if (visible) {
                panelLayout.setVisibility(View.VISIBLE);
            } else {
                panelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 启动面板的过渡动画（Y 轴位移与透明度动画）。
     *
     * @param isVisible 最终期望该面板保持的可见性
     */
    private void animatePanel(boolean isVisible) {
        // The slide distance comes from a dimension resource in pixels; showing slides from
        // -panelHeight (above its place) down to 0, and hiding does the reverse.
        int panelHeight = activity.getResources().getDimensionPixelOffset(DimenRes.typePanelSlideDistance);
        // For a 300 px distance, showing animates -300 to 0 and hiding animates 0 to -300.
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(
                isVisible ? -panelHeight : 0, isVisible ? 0 : -panelHeight);
        translationAnimator.addUpdateListener(animation -> updateSlideAnimation(panelHeight, isVisible, animation));
        translationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
            }
        });
        // Both alpha animators write panelLayout's alpha; fadeAlphaAnimator also switches
        // visibility at 0.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(isVisible ? 0 : 1, isVisible ? 1 : 0);
        alphaAnimator.addUpdateListener(animation -> applyAlpha(animation));
        ValueAnimator fadeAlphaAnimator = ValueAnimator.ofFloat(isVisible ? 0 :
                ALPHA_VALUE, isVisible ? ALPHA_VALUE : 0);
        fadeAlphaAnimator.addUpdateListener(animation -> applyFadeAlpha(isVisible, animation));
        // All three use TRANSITION_DURATION (500 ms) and are started back to back, so the slide
        // and the fades cover the same span.
        translationAnimator.setDuration(TRANSITION_DURATION);
        alphaAnimator.setDuration(TRANSITION_DURATION);
        fadeAlphaAnimator.setDuration(TRANSITION_DURATION);
        translationAnimator.start();
        alphaAnimator.start();
        fadeAlphaAnimator.start();
    }

    /**
     * 非默认主题时更新选项背景、图标与文字颜色；
     * "collageSplicing" 模式下更新海报与自由模式的选中标记。
     */
    private void applyColorScheme() {
        // Any theme other than "default" gets the white option backgrounds and primaryColor tints
        // on the four option icons and labels.
        if (!"default".equals(colorTheme)){
            layoutCollageOption.setBackground(ContextCompat.getDrawable(getContext(), ImageResIds.whiteOptionBackground));
            layoutFreeOption.setBackground(ContextCompat.getDrawable(getContext(), ImageResIds.whiteOptionBackground));
            layoutPosterOption.setBackground(ContextCompat.getDrawable(getContext(), ImageResIds.whiteOptionBackground));
            layoutSplicingOption.setBackground(ContextCompat.getDrawable(getContext(), ImageResIds.whiteOptionBackground));

            optionIcon1.setColorFilter(primaryColor);
            optionLabel1.setTextColor(primaryColor);

            optionIcon2.setColorFilter(primaryColor);
            optionLabel2.setTextColor(primaryColor);

            optionIcon3.setColorFilter(primaryColor);
            optionLabel3.setTextColor(primaryColor);

            optionIcon4.setColorFilter(primaryColor);
            optionLabel4.setTextColor(primaryColor);
        }
        // In collageSplicing mode this overrides updateTypeIcons. For a long image, as
        // BitmapLoader.isLongImage judges imagePath, the poster and free marks are removed.
        // Otherwise both are shown with the typeSelectedMark drawable, whatever currentType is.
        if ("collageSplicing".equals(editMode)) {
            boolean longPic = BitmapLoader.isLongImage(activity, imagePath);
            if (longPic) {
                posterIcon.setVisibility(View.GONE);
                freeIconBackground.setVisibility(View.GONE);
            } else {
                posterIcon.setImageResource(DrawableIds.typeSelectedMark);
                freeIconBackground.setImageResource(DrawableIds.typeSelectedMark);
                posterIcon.setVisibility(View.VISIBLE);
                freeIconBackground.setVisibility(View.VISIBLE);
            }
            // The mark tint contrasts with the theme: white on "default", black otherwise.
            if ("default".equals(colorTheme)) {
                posterIcon.setColorFilter(Color.WHITE);
                freeIconBackground.setColorFilter(Color.WHITE);
            } else {
                posterIcon.setColorFilter(Color.BLACK);
                freeIconBackground.setColorFilter(Color.BLACK);
            }
        }

    }

    /**
     * 单击事件回调函数。
     * <p>
     * 根据点击的控件以对应的编辑类型启动编辑器并关闭当前 Activity，或仅关闭弹窗。
     *
     * @param v 被点击的控件 {@link View}
     */
    @Override
    public void onClick(View v) {
        // Every launching branch keeps the same order: notify the listener, configure the builder,
        // call build().start(), dismiss, then finish the host activity. Choosing the
        // type already in use, or having a null activity, only dismisses.
        int id = v.getId();
        // Unlike free and poster, the collage branch calls no checkTypeSwitch and sets no editor
        // type, and it is the only branch that calls setContainEraser(true).
        if (id == ViewIds.collageSelectedMark || id == ViewIds.collageOptionLayout) { // 拼图
            if (activity != null && selectedUris != null && currentType != CropMode.Collage) {
                OnBeforeEditListener beforeEditListener = listener;
                if (beforeEditListener != null) {
                            beforeEditListener.onBeforeEdit();
                }
                EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
                builder.setImageUris(selectedUris);
                builder.setContainEraser(true);
                builder.setEditorStyle(colorTheme);
                builder.setFunctionType(editMode);
                builder.setIntentFrom(imageName);
                builder.setIntentUri(imagePath);
                builder.setIntentAction(extra1);
                builder.setJumpAppIcon(maxSelect);
                builder.setJumpAppTipTitle(extra4);
                builder.setDownloadTipContent(extra3);
                builder.setDownloadTipTitle(extra2);
                builder.setFollowSystem(EditorConfig.isDebugMode());
                builder.setImmersiveStatusBar(keepOriginal);
              builder.build().start();
                // The dialog is dismissed before its activity finishes, so it is not left attached
                // to a finishing activity.
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == ViewIds.freeSelectedMark || id == ViewIds.freeOptionLayout) { // 自由
            // checkTypeSwitch receives every pass-through value plus the target "free". A false
            // result abandons the switch: the anchor icon's rotation goes back to 0 and the dialog
            // closes without notifying the listener.
            boolean longPic = BitmapLoader.checkTypeSwitch(activity,editMode, imagePath,imageName,extra2,extra3,selectedUris,extra4,maxSelect,"free",extra1,allowCrop);
            if (!longPic) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            // Reached only after checkTypeSwitch returned true; picking Free while already in Free
            // only dismisses and leaves the anchor rotation as it is.
            if (activity != null && selectedUris != null && currentType != CropMode.Free) {
                OnBeforeEditListener beforeEditListener = listener;
                if (beforeEditListener != null) {
                            beforeEditListener.onBeforeEdit();
                }
                EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
                builder.setImageUris(selectedUris);
                builder.setEditorStyle(colorTheme);
                builder.setEditorType("free");
                builder.setIntentFrom(imageName);
                builder.setIntentUri(imagePath);
                builder.setIntentAction(extra1);
                builder.setJumpAppIcon(maxSelect);
                builder.setJumpAppTipTitle(extra4);
                builder.setDownloadTipContent(extra3);
                builder.setDownloadTipTitle(extra2);
                builder.setFunctionType(editMode);
                builder.setFollowSystem(EditorConfig.isDebugMode());
                builder.setImmersiveStatusBar(keepOriginal);
                builder.build().start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if (id == ViewIds.cancelLayout || id == ViewIds.optionPanelLayout) {// 取消
            // Within onClick, only this path and the refused free and poster paths reset
            // anchorView's rotation; launching paths leave it.
            if (anchorView != null) {
                anchorView.setRotation(0);
            }
            dismiss();
        } else if (id == ViewIds.posterOptionLayout || id == ViewIds.posterSelectedMark) { // 海报
            // Same gate as the free branch, with "poster" as the target type.
            boolean longPic = BitmapLoader.checkTypeSwitch(activity, editMode, imagePath,imageName,extra2,extra3,selectedUris,extra4,maxSelect,"poster", extra1,allowCrop);
            if (!longPic) {
                if (anchorView != null) {
                    anchorView.setRotation(0);
                }
                dismiss();
                return;
            }
            if (activity != null && selectedUris != null && currentType != CropMode.Poster) {
                OnBeforeEditListener beforeEditListener = listener;
                if (beforeEditListener != null) {
                            beforeEditListener.onBeforeEdit();
                }
                EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
                builder.setImageUris(selectedUris);
                builder.setEditorStyle(colorTheme);
                builder.setEditorType("poster");
                builder.setFunctionType(editMode);
                builder.setIntentFrom(imageName);
                builder.setIntentUri(imagePath);
                builder.setIntentAction(extra1);
                builder.setJumpAppIcon(maxSelect);
                builder.setJumpAppTipTitle(extra4);
                builder.setDownloadTipContent(extra3);
                builder.setDownloadTipTitle(extra2);
                builder.setFollowSystem(EditorConfig.isDebugMode());
                builder.setImmersiveStatusBar(keepOriginal);
                builder.build().start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        } else if ((id == ViewIds.splicingOptionLayout || id == ViewIds.splicingSelectedMark) ) { // 拼接
            // Like collage, splicing launches without a checkTypeSwitch call.
            if (activity != null && selectedUris != null && currentType != CropMode.Splicing) {
                OnBeforeEditListener beforeEditListener = listener;
                if (beforeEditListener != null) {
                            beforeEditListener.onBeforeEdit();
                }
                EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
                builder.setImageUris(selectedUris);
                builder.setEditorStyle(colorTheme);
                builder.setEditorType("splicing");
                builder.setFunctionType(editMode);
                builder.setIntentFrom(imageName);
                builder.setIntentUri(imagePath);
                builder.setIntentAction(extra1);
                builder.setJumpAppIcon(maxSelect);
                builder.setJumpAppTipTitle(extra4);
                builder.setDownloadTipContent(extra3);
                builder.setDownloadTipTitle(extra2);
                builder.setFollowSystem(EditorConfig.isDebugMode());
                builder.setImmersiveStatusBar(keepOriginal);
                builder.build().start();
                dismiss();
                activity.finish();
            } else {
                dismiss();
            }
        }
    }

    /**
     * 页面首次创建回调，装载布局并初始化对话框窗口属性。
     *
     * @param savedInstanceState 保存的状态 Bundle
     */
    @SuppressLint({"ResourceAsColor", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent because setContentView attaches it below and the window's
        // layout params are set afterwards.
        rootView = inflater.inflate(LayoutIds.dialogPopupTypeSwitch, null);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature on the line above must come before content is added, which is why
        // setContentView follows it.
        setContentView(rootView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        // The window spans the full display in pixels, is anchored to the top and has its decor
        // padding removed, so the layout fills it edge to edge.
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        // 设置透明背景
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // FLAG_FULLSCREEN hides the status bar while the dialog is showing.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // bindViews must come before updateTypeIcons, which uses the bound marks and panel.
        bindViews();
        updateTypeIcons();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 切换编辑类型并启动编辑器前的回调接口。
     */
    public interface OnBeforeEditListener {
        /**
         * 在启动编辑器之前调用。
         */
        void onBeforeEdit();
    }

    /**
     * Optional; each launching branch copies it to a local before the null check, and with no
     * listener the editor still launches.
     */
    private OnBeforeEditListener listener;

    /**
     * 设置启动编辑器前的回调。
     *
     * @param listener 回调接口
     */
    public void setListener(OnBeforeEditListener listener) {
        // The listener set at tap time is the one notified, so it can be replaced or cleared while
        // the dialog is open.
        this.listener = listener;
    }

}
