/*
 * Concrete binding for the editor layout. The public constructor has ViewDataBinding.mapBindings
 * fill a seven-slot array from the root, using INCLUDES for the two included top bars and
 * VIEW_ID_MAP for views found by id, and the private constructor casts each slot into the
 * inherited fields. It applies no values of its own: dirtyFlags only marks it pending, while
 * executeBindings, hasPendingBindings and invalidateAll also pass through to both nested top-bar
 * bindings.
 */
package camera.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.fenvaro.camera.fa.ui.android.view.CCollapsingLayout;
import com.fenvaro.camera.core.LayoutIds;
import com.fenvaro.camera.core.ViewIds;
import com.google.android.material.appbar.AppBarLayout;

public class EditorBinding extends EditorBaseBinding {

    /**
     * Slots are 0 root, 1 collapsing layout, 2 and 3 the included top bars, and 4 to 6 the views
     * mapped by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(7);

    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        // Both includes sit inside the view in slot 1; names, slots and layout ids pair up by
        // array position.
        INCLUDES.setIncludes(1, new String[]{"cam_editor_nor_top_bar", "cam_editor_pin_top_bar"}, new int[]{2, 3},
                new int[]{LayoutIds.cam_editor_nor_top_bar, LayoutIds.cam_editor_pin_top_bar});
        // These slot numbers must agree with the casts in the private constructor, or construction
        // fails with a ClassCastException.
        VIEW_ID_MAP.put(ViewIds.appBarLayout, 4);
        VIEW_ID_MAP.put(ViewIds.contentLayout, 5);
        VIEW_ID_MAP.put(ViewIds.fragmentContainer, 6);
    }

    private final ConstraintLayout rootLayout;

    /**
     * All bits set, so the binding counts as pending until the constructor calls invalidateAll().
     */
    private long dirtyFlags = -1L;

    public EditorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The array is built inside this delegating call because Java needs this() or super() to
        // come first in a constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, INCLUDES, VIEW_ID_MAP));
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(this.topBarNormal);
        ViewDataBinding.executeBindingsOn(this.topBarPinned);
    }

    /**
     * Own flags are read under the lock and the nested bindings are checked outside it; any one of
     * them pending makes the editor pending.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        } if (this.topBarNormal.hasPendingBindings()) {
            return true;
        } if (this.topBarPinned.hasPendingBindings()) {
            return true;
        } return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // Only zero versus nonzero is ever tested in this class, so 4 simply marks the binding
            // dirty.
            this.dirtyFlags = 4L;
        }
        // The nested bindings set their own full-refresh bit, so their card listeners are
        // reapplied on the next pass.
        this.topBarNormal.invalidateAll();
        this.topBarPinned.invalidateAll();
        this.requestRebind();
    }

    private EditorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 2
            , (AppBarLayout) bindings[4]
            , (ConstraintLayout) bindings[5]
            , (GiftCardBinding) bindings[2]
            , (GiftPanelBinding) bindings[3]
            , (FragmentContainerView) bindings[6]
            , (CCollapsingLayout) bindings[1]
            );
        // The included bindings are registered as contained before the constructor's invalidateAll() call
        // invalidates them.
        this.setContainedBinding(this.topBarNormal);
        this.setContainedBinding(this.topBarPinned);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.collapsingLayout.setTag(null);
        this.setRootTag(root);
        // Comes last because it calls into topBarNormal and topBarPinned, which must already be
        // assigned.
        this.invalidateAll();
    }
}
