package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * A style panel for one selected splicing item. The editor closes it when the splicing menu
 * opens; nothing in the tree opens one yet.
 */
public class ItemStyleFragment extends Fragment {
}
