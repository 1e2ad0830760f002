/*
 * Abstract binding for a panel layout of six cards (top, middle, bottom, extra, side, footer),
 * five paired with an icon and a label, plus an image button, a switch, a marquee title and an
 * inner ConstraintLayout. Its only bound variable is clickListener: setClickListener in the
 * subclass stores it, and the subclass applies it to the cards and the button when bindings
 * execute. The constructor only stores views the subclass has already located and cast.
 */
package camera.ui.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.fenvaro.camera.fa.ui.android.view.MarqueeTextView;
import com.google.android.material.card.MaterialCardView;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public abstract class GiftPanelBinding extends ViewDataBinding {

    /**
     * Written by setClickListener and read when bindings execute; it stays null until a listener
     * is set, and null is then what every click target receives.
     */
    @Nullable
    protected View.OnClickListener clickListener;

    public final MaterialCardView cardTop;

    public final AppCompatImageView iconTop;

    public final AppCompatTextView labelTop;

    /**
     * Not a card, but still one of the click targets that GiftPanelBindingImpl wires to
     * clickListener.
     */
    public final AppCompatImageButton buttonTop;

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
     * Exposed as plain views; GiftPanelBindingImpl applies no value to the switch or the title.
     */
    public final GiftSwitchView giftSwitch;

    public final MarqueeTextView marqueeTitle;

    public final MaterialCardView cardSide;

    public final AppCompatImageView iconSide;

    public final AppCompatTextView labelSide;

    public final MaterialCardView cardFooter;

    public final AppCompatImageView iconFooter;

    public final AppCompatTextView labelFooter;

    /**
     * An inner container found by id; the layout's outermost view is a separate FrameLayout held
     * only by the implementation.
     */
    public final ConstraintLayout rootLayout;




    /**
     * GiftPanelBindingImpl's version stores the listener, marks it dirty and schedules a rebind,
     * so the targets change only on the next bindings pass.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);

    /**
     * Views arrive already resolved and cast by the subclass; nothing here checks them for null.
     */
    protected GiftPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView cardTop, AppCompatImageView iconTop, AppCompatTextView labelTop,
            AppCompatImageButton buttonTop, MaterialCardView cardMiddle,
            AppCompatImageView iconMiddle, AppCompatTextView labelMiddle,
            MaterialCardView cardBottom, AppCompatImageView iconBottom,
            AppCompatTextView labelBottom, MaterialCardView cardExtra, GiftSwitchView giftSwitch,
            MarqueeTextView marqueeTitle, MaterialCardView cardSide, AppCompatImageView iconSide,
            AppCompatTextView labelSide, MaterialCardView cardFooter, AppCompatImageView iconFooter,
            AppCompatTextView labelFooter, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardTop = cardTop;
        this.iconTop = iconTop;
        this.labelTop = labelTop;
        this.buttonTop = buttonTop;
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
        this.rootLayout = rootLayout;
    }

}
