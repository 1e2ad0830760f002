// Stand-in for the PIN-code library's screen (com.fenvaro.pinview, not served by any registry):
// a small working PIN entry. On first use (no PIN stored yet) the entered PIN becomes the PIN;
// afterwards only the same PIN succeeds. The PIN is kept in this library's own preferences.
package com.fenvaro.pinview.fragment

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import pincode.PinCallback

class PinFragment : Fragment() {

    private var callback: PinCallback? = null
    private lateinit var titleView: TextView
    private lateinit var pinInput: EditText

    fun setCallback(callback: PinCallback?) {
        this.callback = callback
    }

    /** True while no PIN is stored, so the next entry sets it. */
    fun isSettingPin(): Boolean = storedPin(requireContext()) == null

    /**
     * Checks [pin]: sets it when none is stored yet, else compares it with the stored one.
     * Calls the callback and returns whether the entry succeeded.
     */
    fun enterPin(pin: String): Boolean {
        val context = requireContext()
        if (pin.length < MIN_LENGTH) {
            callback?.onPinFailure()
            return false
        }
        val stored = storedPin(context)
        if (stored == null) {
            prefs(context).edit().putString(KEY_PIN, pin).apply()
            callback?.onPinCreated(pin)
        } else if (stored != pin) {
            if (::pinInput.isInitialized) pinInput.text = null
            callback?.onPinFailure()
            return false
        }
        callback?.onPinSuccess()
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        titleView = TextView(context).apply {
            gravity = Gravity.CENTER
            text = if (isSettingPin()) "Set a PIN" else "Enter PIN"
        }
        pinInput = EditText(context).apply {
            tag = TAG_INPUT
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        }
        val okButton = Button(context).apply {
            tag = TAG_OK
            text = "OK"
            setOnClickListener { enterPin(pinInput.text.toString()) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            isClickable = true
            addView(titleView)
            addView(pinInput)
            addView(okButton)
        }
    }

    companion object {
        const val TAG_INPUT = "pin-input"
        const val TAG_OK = "pin-ok"
        private const val PREFS = "pinview"
        private const val KEY_PIN = "pin"
        private const val MIN_LENGTH = 4
        private const val ARG_SHOW_BACK = "show-back"

        private fun prefs(context: Context) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        private fun storedPin(context: Context): String? = prefs(context).getString(KEY_PIN, null)

        fun newInstance(showBack: Boolean): PinFragment = PinFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_SHOW_BACK, showBack) }
        }
    }
}
