/*
 * Concrete binding for the panel layout. The public constructor has mapBindings collect 21 slots
 * from the root, taking the root, the button and the six cards by tag and the other views through
 * VIEW_ID_MAP, and the private constructor casts each slot into the inherited fields.
 * setClickListener sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings copies and
 * clears the flags under the lock, then applies the listener to seven targets, the six cards and
 * the image button, when either bit was set.
 */
package camera.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.camera.fa.ui.android.view.MarqueeTextView;
import com.fenvaro.camera.core.BindingProps;
import com.fenvaro.camera.core.ViewIds;
import com.google.android.material.card.MaterialCardView;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class GiftPanelBindingImpl extends GiftPanelBinding {

    /**
     * No included layouts, so mapBindings resolves views only by tag or by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        // Slots 8 to 20 come from ids, including the inner ConstraintLayout in slot 8; each number
        // must match a cast in the private constructor.
        VIEW_ID_MAP.put(ViewIds.rootLayout, 8);
        VIEW_ID_MAP.put(ViewIds.iconSide, 9);
        VIEW_ID_MAP.put(ViewIds.labelSide, 10);
        VIEW_ID_MAP.put(ViewIds.iconTop, 11);
        VIEW_ID_MAP.put(ViewIds.labelTop, 12);
        VIEW_ID_MAP.put(ViewIds.iconFooter, 13);
        VIEW_ID_MAP.put(ViewIds.labelFooter, 14);
        VIEW_ID_MAP.put(ViewIds.iconBottom, 15);
        VIEW_ID_MAP.put(ViewIds.labelBottom, 16);
        VIEW_ID_MAP.put(ViewIds.iconMiddle, 17);
        VIEW_ID_MAP.put(ViewIds.labelMiddle, 18);
        VIEW_ID_MAP.put(ViewIds.giftSwitch, 19);
        VIEW_ID_MAP.put(ViewIds.marqueeTitle, 20);
    }

    /**
     * The outer FrameLayout in slot 0, distinct from the inherited rootLayout in slot 8.
     */
    private final FrameLayout rootFrame;

    /**
     * All bits set until the constructor's invalidateAll() replaces them with 0x2.
     */
    private long dirtyFlags = -1L;

    public GiftPanelBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 21 slots are 0 for the root frame, 1 for the button, 2 to 7 for the cards, and 8 to
        // 20 for the id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, INCLUDES, VIEW_ID_MAP));
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // OR keeps any pending 0x2 bit; for example, flags of 0x2 after construction become
            // 0x3, and one pass applies the new listener.
            this.dirtyFlags |= 0x1L;
        }
        // Notifies observers of the BindingProps.clickListener property; requestRebind then
        // schedules executeBindings.
        notifyPropertyChanged(BindingProps.clickListener);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means a listener set after the copy leaves
            // its bit for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // 0x3 covers both the listener bit 0x1 and the refresh bit 0x2, so either one reapplies
        // the listener to all seven targets.
        if ((dirtyFlags & 0x3L) != 0) {
            this.cardTop.setOnClickListener(clickListener);
            this.buttonTop.setOnClickListener(clickListener);
            this.cardMiddle.setOnClickListener(clickListener);
            this.cardBottom.setOnClickListener(clickListener);
            this.cardExtra.setOnClickListener(clickListener);
            this.cardSide.setOnClickListener(clickListener);
            this.cardFooter.setOnClickListener(clickListener);
        }
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no nested bindings here, so pending means only that the flags are nonzero.
            if (dirtyFlags != 0L) {
                return true;
            }
        } return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // The flags are assigned, not ORed, because 0x2 alone passes the 0x3 test; a pending
            // 0x1 replaced by 0x2 still rebinds.
            this.dirtyFlags = 0x2L;
        }
        this.requestRebind();
    }

    private GiftPanelBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[3]
            , (AppCompatImageView) bindings[11]
            , (AppCompatTextView) bindings[12]
            , (AppCompatImageButton) bindings[1]
            , (MaterialCardView) bindings[6]
            , (AppCompatImageView) bindings[17]
            , (AppCompatTextView) bindings[18]
            , (MaterialCardView) bindings[5]
            , (AppCompatImageView) bindings[15]
            , (AppCompatTextView) bindings[16]
            , (MaterialCardView) bindings[7]
            , (GiftSwitchView) bindings[19]
            , (MarqueeTextView) bindings[20]
            , (MaterialCardView) bindings[2]
            , (AppCompatImageView) bindings[9]
            , (AppCompatTextView) bindings[10]
            , (MaterialCardView) bindings[4]
            , (AppCompatImageView) bindings[13]
            , (AppCompatTextView) bindings[14]
            , (ConstraintLayout) bindings[8]
            );
        // Clears the tags on the views that were found by tag, now that mapping is done.
        this.cardTop.setTag(null);
        this.buttonTop.setTag(null);
        this.cardMiddle.setTag(null);
        this.cardBottom.setTag(null);
        this.cardExtra.setTag(null);
        this.cardSide.setTag(null);
        this.cardFooter.setTag(null);
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        this.setRootTag(root);
        // Replaces the initial all-bits flags with 0x2 and schedules the first pass, which applies
        // the still-null listener to every target.
        this.invalidateAll();
    }
}
