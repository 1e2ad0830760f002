/*
 * Builds its views in code. The editor reports through UriListener, whose two calls only store
 * values; showState turns the stored Uri into what is seen. A Uri that arrives before the view
 * exists is shown when onCreateView calls showState.
 */
package com.fenvaro.lib.photos.editor.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import app.editor.UriListener;

/**
 * The save screen over the editor: a progress wheel while the edit is written, then the saved
 * image. The editor hands it the saved image's Uri, and back reopens that image.
 */
public class SaveResultFragment extends Fragment implements UriListener {
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_DOMESTIC = "key_is_domestic";
    private static final String KEY_MODE = "key_editor_type";
    private static final String KEY_TYPE = "keyCategoryFunctionType";

    private Uri imageUri;
    private int savedCount;
    private ImageView imageView;
    private ProgressBar progressBar;

    public static SaveResultFragment newInstance(int index, boolean domestic, String mode, int type) {
        SaveResultFragment fragment = new SaveResultFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        args.putBoolean(KEY_DOMESTIC, domestic);
        args.putString(KEY_MODE, mode);
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A clickable root takes the taps, so they don't reach the editor underneath while this
        // screen is up.
        root.setClickable(true);
        imageView = new ImageView(inflater.getContext());
        // FIT_CENTER shows the whole saved image at its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Covers a Uri delivered before the view was created.
        showState();
        return root;
    }

    /** The saved image: the wheel stops and the image shows. */
    @Override
    public void onUriChanged(Uri uri) {
        imageUri = uri;
        showState();
    }

    /** How many images are saved so far. */
    @Override
    public void onIndexChanged(int count) {
        // Only stored for getSavedCount; the screen does not change.
        savedCount = count;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getSavedCount() {
        return savedCount;
    }

    private void showState() {
        // Before onCreateView the views are null, so the Uri only waits in the field.
        if (imageView == null) return;
        // The wheel shows exactly while no Uri is held; a later null Uri would bring it back, but
        // the last image would stay.
        progressBar.setVisibility(imageUri == null ? View.VISIBLE : View.GONE);
        if (imageUri != null) {
            imageView.setImageURI(imageUri);
        }
    }
}
