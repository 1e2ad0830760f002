package tools;

import androidx.fragment.app.Fragment;

/**
 * An options panel for one selected splicing item. The editor closes it when the splicing menu
 * opens; nothing in the tree opens one yet.
 */
public class ItemOptionsFragment extends Fragment {
}
