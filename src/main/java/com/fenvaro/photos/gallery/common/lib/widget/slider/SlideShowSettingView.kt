/*
 * A settings row that pairs a text label with a switch, both looked up by id once the XML children
 * are inflated. Any label resource and checked state already held are applied in onFinishInflate,
 * after which the switch reports every toggle to the optional CheckChangeCallback. The setters
 * touch the lateinit views directly, so they may only be called after inflation has finished.
 */
package com.fenvaro.photos.gallery.common.lib.widget.slider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import res.R

class SlideShowSettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {
    private var checked = false
    private var txtId = 0
    private lateinit var switchView: SwitchCompat
    private lateinit var txtView: AppCompatTextView
    private var checkChangeCallback: CheckChangeCallback? = null
    override fun onFinishInflate() {
        super.onFinishInflate()
        txtView = findViewById(R.id.cgallery_slide_setting_txt)
        // A txtId of 0 means no label was given; passing 0 to setText would throw a
        // resource-not-found exception.
        if (txtId != 0) {
            txtView.setText(txtId)
        }
        switchView = findViewById(R.id.cgallery_slide_setting_switch)
        switchView.isChecked = checked
        // The listener is attached after isChecked is assigned, so applying the initial state does
        // not fire the callback.
        switchView.setOnCheckedChangeListener(this)
    }

    fun setCheck(check: Boolean) {
        checked = check
        // When the value differs, setting isChecked on a CompoundButton fires its listener, so the
        // callback also runs for changes made in code.
        switchView.isChecked = check
    }

    fun setTxtId(txtId: Int) {
        this.txtId = txtId
        txtView.setText(txtId)
    }

    fun isSwitchChecked(): Boolean {
        // This reads the switch rather than the checked field, which onCheckedChanged never
        // updates after a user toggle.
        return switchView.isChecked
    }

    fun setCheckChangeCallback(checkChangeCallback: CheckChangeCallback?) {
        this.checkChangeCallback = checkChangeCallback
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (checkChangeCallback != null) {
            checkChangeCallback!!.onCheckChanged(this, isChecked)
        }
    }

    interface CheckChangeCallback {
        fun onCheckChanged(view: View?, checked: Boolean)
    }
}
