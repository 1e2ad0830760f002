/*
 * Builds the blend page's controls and forwards each choice to the ColorHost it gets from the
 * EditorCallback activity: a mode label calls setColorFilter, the opacity bar calls
 * setColorSaturation, and a picture path becomes a downloaded StickerItem passed to setColorStyle.
 * The picture comes from the path argument or, when that is empty and the flag asks for it, from
 * the picker, whose result returns through onActivityResult. Apply and cancel both end with the
 * host's showFragment. Theme values from applyStyle are kept in fields and painted whenever the
 * view exists.
 */
package style;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

import java.util.List;

import app.editor.ColorHost;
import app.editor.EditorCallback;
import app.listener.StickerListener;
import editor.ThumbnailItem;
import picker.PickerProvider;
import poster.StickerItem;

/**
 * The blend (double exposure) page: a second picture laid over the photo through the host's
 * ColorHost, with a blend mode and an opacity; apply renders the blend into the photo. The picture
 * comes from the path the page is opened with, or from the gallery.
 */
public class StyleFragment extends Fragment implements StickerListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Argument keys; the immersive key has the same text as ShopConstants.IMMERSIVE_STATUS_BAR.
     */
    private static final String KEY_PATH = "key_blend_path";
    private static final String KEY_IMMERSIVE = "isImmersiveStatusBar";
    private static final String KEY_PICK_WHEN_EMPTY = "key_pick_when_empty";
    /**
     * Request code that onActivityResult matches to tell the picker's result apart from other
     * results.
     */
    private static final int REQUEST_PICK_BLEND = 0x51;
    /** Labels of the sticker's blend modes 0..6, in its mode order. */
    private static final int[] MODE_LABELS = {R.string.ef_blend_normal, R.string.ef_blend_screen,
            R.string.ef_blend_lighten, R.string.ef_blend_darken, R.string.ef_blend_overlay,
            R.string.ef_blend_add, R.string.ef_blend_multiply};

    /**
     * Both stay null when the activity is not an EditorCallback; every blend call is then skipped.
     */
    private ColorHost blendHost;
    private EditorCallback host;
    private LinearLayout modeRow;
    /**
     * Index into MODE_LABELS and the mode number sent to the host; it starts at 0, the first
     * label.
     */
    private int selectedMode;
    private String style = "default";
    private int defaultColor = Color.WHITE;
    private int highlightColor = Color.YELLOW;

    /**
     * With pickWhenEmpty set, the page opens the picker at once when path is null or empty.
     */
    public static StyleFragment newInstance(String path, boolean immersiveStatusBar, boolean pickWhenEmpty) {
        StyleFragment fragment = new StyleFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATH, path);
        args.putBoolean(KEY_IMMERSIVE, immersiveStatusBar);
        args.putBoolean(KEY_PICK_WHEN_EMPTY, pickWhenEmpty);
        fragment.setArguments(args);
        return fragment;
    }

    /** The editor's theme ("white" or "default") and its text and selection colours. */
    public void applyStyle(String style, int defaultColor, int highlightColor) {
        this.style = style;
        this.defaultColor = defaultColor;
        this.highlightColor = highlightColor;
        // Before the view exists the values are only stored; onViewCreated paints them through
        // showTheme.
        if (getView() != null) {
            showTheme(getView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            host = (EditorCallback) getActivity();
            blendHost = host.getFilterHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_style, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        modeRow = view.findViewById(R.id.ef_style_modes);
        // Labels are added in MODE_LABELS order, so a label's child index equals its mode, which
        // showModes relies on.
        for (int i = 0; i < MODE_LABELS.length; i++) {
            final int mode = i;
            TextView label = new TextView(requireContext());
            label.setText(MODE_LABELS[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(24, 0, 24, 0);
            label.setOnClickListener(v -> selectMode(mode));
            modeRow.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        SeekBar opacity = view.findViewById(R.id.ef_style_opacity);
        // The bar starts at 255; this setProgress is not from the user, so onProgressChanged
        // forwards nothing to the host here.
        opacity.setProgress(255);
        opacity.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.ef_style_pick_image).setOnClickListener(v -> pickImage());
        view.findViewById(R.id.ef_style_apply).setOnClickListener(v -> close(true));
        view.findViewById(R.id.ef_style_cancel).setOnClickListener(v -> close(false));
        showTheme(view);

        Bundle args = getArguments();
        String path = args != null ? args.getString(KEY_PATH) : null;
        if (!TextUtils.isEmpty(path)) {
            loadBlend(path);
        } else if (savedInstanceState == null && args != null && args.getBoolean(KEY_PICK_WHEN_EMPTY)) {
            pickImage();
        }
    }

    private void loadBlend(String path) {
        if (blendHost == null) {
            return;
        }
        StickerItem item = new StickerItem();
        item.setLocalPath(path);
        item.setDownloaded(true);
        blendHost.setColorStyle(item);
        // Sends the current mode again so a newly loaded picture keeps the chosen blend; before
        // any tap that is mode 0.
        selectMode(selectedMode);
    }

    private void selectMode(int mode) {
        selectedMode = mode;
        showModes();
        if (blendHost != null) {
            // The host gets the mode index together with its label text; mode is always a
            // MODE_LABELS index, since it comes from a label or from selectedMode.
            blendHost.setColorFilter(new ThumbnailItem(getString(MODE_LABELS[mode]), null, null, mode));
        }
    }

    private void pickImage() {
        // The result arrives in onActivityResult under REQUEST_PICK_BLEND.
        PickerProvider.get().getLauncher().launch(null, this, REQUEST_PICK_BLEND, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_BLEND && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first picked Uri is used; a missing or empty list leaves the blend
            // unchanged.
            List<Uri> uris = data.getParcelableArrayListExtra("key-select-uris");
            if (uris != null && !uris.isEmpty()) {
                Uri uri = uris.get(0);
                loadBlend("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
            }
        }
    }

    /**
     * Apply hands the blend to the host, which renders it into the photo (setColorCurve with no
     * parameter takes the sticker's own placement and opacity); cancel clears what was drawn.
     */
    private void close(boolean apply) {
        if (blendHost != null) {
            if (apply) {
                blendHost.setColorEnabled(true);
                blendHost.setColorCurve(null);
            } else {
                blendHost.resetColor();
            }
        }
        if (host != null) {
            // Runs after apply and after cancel alike, even when blendHost is null.
            host.showFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user reach the host, which gets the raw progress as the opacity.
        if (fromUser && blendHost != null) {
            blendHost.setColorSaturation(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showTheme(View view) {
        // Only the "white" style gets a white background; any other style string, "default"
        // included, gets the dark 0xFF1A1A1A.
        view.findViewById(R.id.ef_style_root).setBackgroundColor("white".equals(style) ? Color.WHITE : 0xFF1A1A1A);
        ((TextView) view.findViewById(R.id.ef_style_title)).setTextColor(defaultColor);
        showModes();
    }

    private void showModes() {
        // The row exists only after onViewCreated; an earlier call leaves just selectedMode set.
        if (modeRow == null) {
            return;
        }
        // Highlights the child whose index equals selectedMode and paints the rest in
        // defaultColor.
        for (int i = 0; i < modeRow.getChildCount(); i++) {
            ((TextView) modeRow.getChildAt(i)).setTextColor(i == selectedMode ? highlightColor : defaultColor);
        }
    }
}
