/*
 * Builds the top bar view for AndroidView. It inflates the editor binding, swaps a TopBarFragment
 * into the container and wires one shared click listener to the normal and pinned bars, then sets
 * up their gift switches. Each call overwrites the file-level binding and switch references, so
 * readers only see the most recently built bar, and reading them before the first call throws. On
 * tablets the switches are attached to GiftHelper unless the gift is purchased. On other devices
 * their icons get fixed drawables and a tint.
 */
package com.fenvaro.camera.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentManager
import com.fenvaro.camera.core.AppId
import com.fenvaro.camera.core.CameraCallbacks
import com.fenvaro.camera.core.CameraColors
import com.fenvaro.camera.core.CameraDrawables
import com.fenvaro.camera.adorn.viewmodel.CameraUiViewModel
import camera.ui.binding.EditorBaseBinding
import device.DeviceUtils
import fragment.TopBarFragment
import fragmentargs.FragmentArgs
import gift.GiftHelper
import app.tint.TintHelper
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/** The binding of the last top bar built, read by the click listener of its switches. */
internal lateinit var viewDataBinding: EditorBaseBinding

/** The gift switches of the normal and the pinned top bar. */
internal lateinit var norTopSwitchView: GiftSwitchView
internal lateinit var pinTopSwitchView: GiftSwitchView

/**
 * The constructor context drives the device check, the gift attachment and the tint lookup. The
 * context passed to invoke is only used to inflate.
 */
class CameraTopBarViewFactory(
    private val fragmentManager: FragmentManager,
    private val cameraUiVM: CameraUiViewModel,
    private val context: Context,
    private val callback: CameraCallbacks?
) : Function1<Context, View> {
    override fun invoke(context: Context): View {
        // Inflated with no parent, since AndroidView adds the returned root to its own layout.
        viewDataBinding = EditorBaseBinding.inflate(LayoutInflater.from(context), null)
        val topBarFragment = TopBarFragment()
        val bundle = Bundle()
        bundle.putBoolean(FragmentArgs.ARG_FLAG, false)
        topBarFragment.arguments = bundle
        FragmentArgs.setThemeColor("white")
        val topBarTransaction = fragmentManager.beginTransaction()
        topBarTransaction.replace(AppId.CONTAINER, topBarFragment)
        // The commit is allowed even after the host's state is saved, but the change can then be
        // lost on restore. It runs asynchronously, so the fragment is not yet attached when invoke
        // returns.
        topBarTransaction.commitAllowingStateLoss()
        // The listener holds whatever viewEvent.value is at build time. Replacing that value later
        // does not reach this listener.
        val clickListener =
            GiftSwitchClickListener(cameraUiVM.viewEvent.value, callback)

        viewDataBinding.topBarNormal.setClickListener(clickListener)
        viewDataBinding.topBarPinned.setClickListener(clickListener)

        // Kept at file level so code outside this factory can reach the switches of the latest bar
        // built.
        norTopSwitchView = viewDataBinding.topBarNormal.giftSwitch
        pinTopSwitchView = viewDataBinding.topBarPinned.giftSwitch

        // The tablet branch needs the constructor context to be an Activity, or the casts below
        // throw ClassCastException.
        if (DeviceUtils.isTablet(this@CameraTopBarViewFactory.context)) {
            // When the gift is already purchased, the tablet switches are left as inflated.
            if (!GiftHelper.isPurchased()) {
                GiftHelper.attachGiftSwitch(this@CameraTopBarViewFactory.context as Activity, norTopSwitchView)
                GiftHelper.attachGiftSwitch(this@CameraTopBarViewFactory.context as Activity, pinTopSwitchView)
            }
        } else {
            // Without the gift feature both switches show fixed, tinted icons
            norTopSwitchView.findViewById<ImageView>(AppId.GIFT_ICON)
                .setImageResource(CameraDrawables.ICON_ON)
            // The tint goes on the same GIFT_ICON view that just got ICON_ON. GIFT_PIN_ICON gets
            // ICON_OFF and no tint here.
            ImageViewCompat.setImageTintList(
                norTopSwitchView.findViewById(AppId.GIFT_ICON),  // 使用 TintHelper 获取 ColorStateList
                TintHelper.getTintList(this@CameraTopBarViewFactory.context, CameraColors.GIFT_TINT)
            )
            norTopSwitchView.findViewById<ImageView>(AppId.GIFT_PIN_ICON)
                .setImageResource(CameraDrawables.ICON_OFF)

            pinTopSwitchView.findViewById<ImageView>(AppId.GIFT_ICON)
                .setImageResource(CameraDrawables.ICON_ON)

            ImageViewCompat.setImageTintList(
                pinTopSwitchView.findViewById(AppId.GIFT_ICON),  // 使用 TintHelper 获取 ColorStateList
                TintHelper.getTintList(this@CameraTopBarViewFactory.context, CameraColors.GIFT_TINT)
            )

            pinTopSwitchView.findViewById<ImageView>(AppId.GIFT_PIN_ICON)
                .setImageResource(CameraDrawables.ICON_OFF)
        }

        return viewDataBinding.root
    }
}
