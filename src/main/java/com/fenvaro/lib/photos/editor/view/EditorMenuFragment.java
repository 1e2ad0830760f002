package com.fenvaro.lib.photos.editor.view;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A menu page of the editor that gives way to the panels it opens. The editor tells it when a
 * panel has been removed, and the menu shows itself again. Nothing in the tree opens one yet.
 */
public class EditorMenuFragment extends Fragment {

    public void onSubFragmentRemoved() {
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
