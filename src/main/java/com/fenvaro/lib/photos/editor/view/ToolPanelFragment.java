package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * A tool panel page of the editor, dropped with the other pages when the active panel closes;
 * nothing in the tree opens one yet.
 */
public class ToolPanelFragment extends Fragment {
}
