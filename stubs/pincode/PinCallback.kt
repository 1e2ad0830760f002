// Stand-in for the PIN-code library's callback (com.fenvaro.pinview, not served by any registry).
package pincode

/**
 * Told by [com.fenvaro.pinview.fragment.PinFragment] how a PIN entry ended.
 */
interface PinCallback {
    /** First use: [pin] became the PIN (told before [onPinSuccess]). */
    fun onPinCreated(pin: String) {}

    /** The PIN was set (first use) or the right PIN was entered. */
    fun onPinSuccess() {}

    /** A wrong PIN was entered. */
    fun onPinFailure() {}
}
