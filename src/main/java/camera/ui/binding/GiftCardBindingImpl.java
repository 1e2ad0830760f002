/*
 * Concrete binding for the card layout. The public constructor has mapBindings collect 20 slots
 * from the root: the root and six cards by the tags the constructor later clears, and the other
 * views through VIEW_ID_MAP. The private constructor then casts them into the inherited fields.
 * State is a set of bits in dirtyFlags: setClickListener sets 0x1 and invalidateAll sets 0x2, and
 * executeBindings takes and clears the flags under the lock, then puts the listener on all six
 * cards if either bit was set.
 */
package camera.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.camera.fa.ui.android.view.MarqueeTextView;
import com.fenvaro.camera.core.BindingProps;
import com.fenvaro.camera.core.ViewIds;
import com.google.android.material.card.MaterialCardView;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class GiftCardBindingImpl extends GiftCardBinding {

    /**
     * No included layouts, so mapBindings resolves views only by tag or by id.
     */
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;

    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        // Slots 7 to 19 come from ids, and each number must match a cast in the private
        // constructor.
        VIEW_ID_MAP.put(ViewIds.labelHint, 7);
        VIEW_ID_MAP.put(ViewIds.labelSide, 8);
        VIEW_ID_MAP.put(ViewIds.iconSide, 9);
        VIEW_ID_MAP.put(ViewIds.labelTop, 10);
        VIEW_ID_MAP.put(ViewIds.iconTop, 11);
        VIEW_ID_MAP.put(ViewIds.iconFooter, 12);
        VIEW_ID_MAP.put(ViewIds.labelFooter, 13);
        VIEW_ID_MAP.put(ViewIds.iconBottom, 14);
        VIEW_ID_MAP.put(ViewIds.labelBottom, 15);
        VIEW_ID_MAP.put(ViewIds.iconMiddle, 16);
        VIEW_ID_MAP.put(ViewIds.labelMiddle, 17);
        VIEW_ID_MAP.put(ViewIds.giftSwitch, 18);
        VIEW_ID_MAP.put(ViewIds.marqueeTitle, 19);
    }

    private final FrameLayout rootFrame;

    /**
     * All bits set until the constructor's invalidateAll() replaces them with 0x2.
     */
    private long dirtyFlags = -1L;

    public GiftCardBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 20 slots are 0 for the root frame, 1 to 6 for the cards, and 7 to 19 for the
        // id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 20, INCLUDES, VIEW_ID_MAP));
    }

    @Override
    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        synchronized(this) {
            // OR keeps any pending 0x2 bit; for example, flags of 0x2 after construction become
            // 0x3, and one pass still applies the new listener.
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
        // Flags are copied and cleared in one locked step, so a setClickListener landing after the
        // copy leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        View.OnClickListener clickListener = this.clickListener;
        // 0x3 covers both the listener bit 0x1 and the full-refresh bit 0x2, so the listener is
        // reapplied after invalidateAll().
        if ((dirtyFlags & 0x3L) != 0) {
            // The six cards share one listener, and the View passed to onClick tells them apart; a
            // null listener removes the handler from each card.
            this.cardTop.setOnClickListener(clickListener);
            this.cardMiddle.setOnClickListener(clickListener);
            this.cardBottom.setOnClickListener(clickListener);
            this.cardExtra.setOnClickListener(clickListener);
            this.cardSide.setOnClickListener(clickListener);
            this.cardFooter.setOnClickListener(clickListener);
        }
    }

    /**
     * There are no nested bindings here, so pending means only that the flags are nonzero.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true;
            }
        } return false;
    }

    public void invalidateAll() {
        synchronized(this) {
            // The flags are assigned, not ORed, because 0x2 alone passes the 0x3 test. For
            // example, a pending 0x1 becomes 0x2, and 0x2 & 0x3 = 2 still triggers the rebind.
            this.dirtyFlags = 0x2L;
        }
        this.requestRebind();
    }

    private GiftCardBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 0 is the local field count, so this binding observes no objects.
        super(bindingComponent, root, 0
            , (MaterialCardView) bindings[2]
            , (AppCompatImageView) bindings[11]
            , (AppCompatTextView) bindings[10]
            , (MaterialCardView) bindings[5]
            , (AppCompatImageView) bindings[16]
            , (AppCompatTextView) bindings[17]
            , (MaterialCardView) bindings[4]
            , (AppCompatImageView) bindings[14]
            , (AppCompatTextView) bindings[15]
            , (MaterialCardView) bindings[6]
            , (GiftSwitchView) bindings[18]
            , (MarqueeTextView) bindings[19]
            , (MaterialCardView) bindings[1]
            , (AppCompatImageView) bindings[9]
            , (AppCompatTextView) bindings[8]
            , (MaterialCardView) bindings[3]
            , (AppCompatImageView) bindings[12]
            , (AppCompatTextView) bindings[13]
            , (AppCompatTextView) bindings[7]
            );
        // Clears the tags on the views that were found by tag, now that mapping is done.
        this.cardTop.setTag(null);
        this.cardMiddle.setTag(null);
        this.cardBottom.setTag(null);
        this.cardExtra.setTag(null);
        this.cardSide.setTag(null);
        this.cardFooter.setTag(null);
        // Slot 0 is the root FrameLayout, kept privately because the abstract class has no root
        // field.
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later.
        this.setRootTag(root);
        // The first rebind applies the listener, still null at this point, to every card.
        this.invalidateAll();
    }
}
