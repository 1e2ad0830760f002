package template;

import androidx.fragment.app.Fragment;

/**
 * A template panel of the multi-image editor. Back closes it and brings the multi-image panel
 * back; nothing in the tree opens one yet.
 */
public class TemplateFragment extends Fragment {
}
