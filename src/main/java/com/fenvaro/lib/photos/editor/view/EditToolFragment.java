package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * An editing tool panel over the image. The editor shows its grid while one is open; nothing in
 * the tree opens one yet.
 */
public class EditToolFragment extends Fragment {
}
