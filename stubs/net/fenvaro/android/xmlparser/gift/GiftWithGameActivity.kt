// Stand-in for the promotion SDK's gift/game page: it shows no promotion and closes at once.
package net.fenvaro.android.xmlparser.gift

import android.app.Activity
import android.os.Bundle

class GiftWithGameActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
