/*
 * Abstract data-binding base for the editor layout, holding the app bar, content area, collapsing
 * layout, fragment container and two nested top-bar bindings. The constructor only stores what a
 * subclass has already located, and the static inflate builds the layout through ViewDataBinding
 * and casts the result to this type.
 */
package camera.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.fenvaro.camera.fa.ui.android.view.CCollapsingLayout;
import com.fenvaro.camera.core.LayoutIds;
import com.google.android.material.appbar.AppBarLayout;

public abstract class EditorBaseBinding extends ViewDataBinding {

    public final AppBarLayout appBarLayout;

    public final ConstraintLayout contentLayout;

    public final CCollapsingLayout collapsingLayout;

    /**
     * A nested binding for an included layout rather than a view, so its pending work is tracked
     * on its own.
     */
    public final GiftCardBinding topBarNormal;

    public final GiftPanelBinding topBarPinned;

    public final FragmentContainerView fragmentContainer;



    protected EditorBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBarLayout, ConstraintLayout contentLayout, GiftCardBinding topBarNormal,
            GiftPanelBinding topBarPinned, FragmentContainerView fragmentContainer,
            CCollapsingLayout collapsingLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBarLayout = appBarLayout;
        this.contentLayout = contentLayout;
        this.topBarNormal = topBarNormal;
        this.topBarPinned = topBarPinned;
        this.fragmentContainer = fragmentContainer;
        this.collapsingLayout = collapsingLayout;
    }

    @Deprecated
    public static EditorBaseBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and attachToParent false, so the caller attaches the root
        // itself; a binding of another type makes the cast throw ClassCastException.
        return (EditorBaseBinding)ViewDataBinding.inflateInternal(inflater, LayoutIds.cam_editor, null, false, component);
    }

}
