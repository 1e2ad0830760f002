/*
 * setBitmap may come before or after the view exists. It stores the bitmap and shows it at once if
 * the ImageView is already there; onViewCreated then shows whatever was stored.
 */
package com.fenvaro.lib.photos.editor.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

import app.editor.EditorCallback;

/**
 * Shows the edited image as it now stands, full size over the editor; close returns to editing.
 */
public class PreviewImageFragment extends Fragment {
    private Bitmap bitmap;
    private ImageView imageView;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_preview_image, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.ef_preview_image);
        // A bitmap that has not been set yet is null here, which leaves the image empty until
        // setBitmap is called.
        imageView.setImageBitmap(bitmap);
        view.findViewById(R.id.ef_preview_close).setOnClickListener(v -> {
            // Close passes this fragment to the host's showFragment, the same call the other
            // panels make when they close.
            if (getActivity() instanceof EditorCallback) {
                ((EditorCallback) getActivity()).showFragment(this);
            }
        });
    }
}
