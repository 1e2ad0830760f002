/*
 * Launch screen that opens MainCameraActivity next and shows the privacy policy page in
 * PrivacyActivity when asked.
 */
package com.fenvaro.camera5.activity

import android.app.Activity
import launch.BaseLaunchActivity
import net.fenvaro.android.xmlparser.PrivacyActivity

class LaunchActivity : BaseLaunchActivity() {

    override fun getMainActivityClass(): Class<out Activity> {
        return MainCameraActivity::class.java
    }

    override fun showPrivacyPolicy() {
        PrivacyActivity.start(
            this,
            "https://privacy.example/camera-policy"
        )
    }
}
