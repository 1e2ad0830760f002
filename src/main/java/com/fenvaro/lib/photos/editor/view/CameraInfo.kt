package com.fenvaro.lib.photos.editor.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.resources.ViewIds

/**
 * The background tab of the collage border panel: the free-collage background panel, given the
 * collage background's state under that panel's argument names, without its own close and OK.
 */
class CameraInfo : Fragment(), EffectView {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = ViewIds.cameraInfoContainer }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val restored = childFragmentManager.findFragmentById(view.id) != null
        val args = arguments
        val panel = MultipleFreeBackgroundFragment()
        if (args != null) {
            panel.arguments = Bundle().apply {
                putInt("freeRadius", args.getInt("blurRadius", 5))
                putBoolean("isCustomImage", args.getBoolean("isCustomImage"))
                putBoolean("isShowColor", args.getBoolean("isShowColor"))
                putInt("freeColorPosition", args.getInt("colorPosition"))
                putBoolean("isCustomColor", args.getBoolean("isCustomColor"))
                if (args.containsKey("hue")) {
                    putFloat("moveX", args.getFloat("moveX"))
                    putFloat("moveY", args.getFloat("moveY"))
                    putFloat("hue", args.getFloat("hue"))
                }
            }
        }
        // The border page's own close and OK buttons end the page: the panel's pair is hidden.
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                (v.findViewById<View>(ViewIds.editor_freeOk)?.parent as? View)?.visibility = View.GONE
            }
        }, false)
        if (!restored) childFragmentManager.beginTransaction().replace(view.id, panel).commit()
    }
}
