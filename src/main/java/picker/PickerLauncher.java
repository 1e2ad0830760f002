package picker;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.fenvaro.photos.gallery.simple.GalleryLauncher;

/**
 * Opens the gallery's select screen for the editor. The picked images come back in the
 * "key-select-uris" extra of the result, to the fragment when one is given, else to the activity.
 */
public class PickerLauncher {

    /**
     * Lets the user pick 1 to maxCount images; nothing opens without an activity or an attached
     * fragment.
     */
    public void launch(Activity activity, Fragment fragment, int requestCode, int maxCount) {
        int max = Math.max(1, maxCount);
        if (fragment != null) {
            GalleryLauncher.SelectLauncher.launchSelectFromFragment(fragment, requestCode, 1, 1, max,
                    true, true, null, false, false, false, false, false);
        } else if (activity != null) {
            GalleryLauncher.SelectLauncher.launchSelect(activity, requestCode, 1, 1, max,
                    true, true, null, false, false, false, false, false, false);
        }
    }
}
