package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * A menu panel of the editor. While one is held, the editor keeps its other panels instead of
 * removing them; nothing in the tree opens one yet.
 */
public class MenuFragment extends Fragment {
}
