/*
 * Abstract binding for a card layout of six cards (top, middle, bottom, extra, side, footer), five
 * of them paired with an icon and a label, plus a switch, a marquee title and a hint label. Its
 * only bound variable is clickListener: setClickListener in the subclass stores it, and the
 * subclass pushes it onto the cards when bindings execute. The constructor just keeps the views
 * the subclass has already located and cast.
 */
package camera.ui.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.camera.fa.ui.android.view.MarqueeTextView;
import com.google.android.material.card.MaterialCardView;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public abstract class GiftCardBinding extends ViewDataBinding {

    /**
     * Written by setClickListener and read when bindings execute; it stays null until a listener
     * is set, and null is what the cards then receive.
     */
    @Nullable
    protected View.OnClickListener clickListener;

    public final MaterialCardView cardTop;

    public final AppCompatImageView iconTop;

    public final AppCompatTextView labelTop;

    public final MaterialCardView cardMiddle;

    public final AppCompatImageView iconMiddle;

    public final AppCompatTextView labelMiddle;

    public final MaterialCardView cardBottom;

    public final AppCompatImageView iconBottom;

    public final AppCompatTextView labelBottom;

    /**
     * The only card without its own icon and label fields.
     */
    public final MaterialCardView cardExtra;

    /**
     * Exposed as plain views; GiftCardBindingImpl applies nothing to the switch, the title or the
     * hint label.
     */
    public final GiftSwitchView giftSwitch;

    public final MarqueeTextView marqueeTitle;

    public final MaterialCardView cardSide;

    public final AppCompatImageView iconSide;

    public final AppCompatTextView labelSide;

    public final MaterialCardView cardFooter;

    public final AppCompatImageView iconFooter;

    public final AppCompatTextView labelFooter;

    public final AppCompatTextView labelHint;




    /**
     * GiftCardBindingImpl's version stores the listener, marks it dirty and schedules a rebind, so
     * the cards see a change only when bindings next execute.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    /**
     * Views arrive already resolved and cast by the subclass; nothing here checks them for null.
     */
    protected GiftCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView cardTop, AppCompatImageView iconTop, AppCompatTextView labelTop,
            MaterialCardView cardMiddle, AppCompatImageView iconMiddle,
            AppCompatTextView labelMiddle, MaterialCardView cardBottom,
            AppCompatImageView iconBottom, AppCompatTextView labelBottom,
            MaterialCardView cardExtra, GiftSwitchView giftSwitch, MarqueeTextView marqueeTitle,
            MaterialCardView cardSide, AppCompatImageView iconSide, AppCompatTextView labelSide,
            MaterialCardView cardFooter, AppCompatImageView iconFooter,
            AppCompatTextView labelFooter, AppCompatTextView labelHint) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardTop = cardTop;
        this.iconTop = iconTop;
        this.labelTop = labelTop;
        this.cardMiddle = cardMiddle;
        this.iconMiddle = iconMiddle;
        this.labelMiddle = labelMiddle;
        this.cardBottom = cardBottom;
        this.iconBottom = iconBottom;
        this.labelBottom = labelBottom;
        this.cardExtra = cardExtra;
        this.giftSwitch = giftSwitch;
        this.marqueeTitle = marqueeTitle;
        this.cardSide = cardSide;
        this.iconSide = iconSide;
        this.labelSide = labelSide;
        this.cardFooter = cardFooter;
        this.iconFooter = iconFooter;
        this.labelFooter = labelFooter;
        this.labelHint = labelHint;
    }

}
