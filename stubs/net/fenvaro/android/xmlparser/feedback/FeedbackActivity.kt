// Stand-in for the promotion SDK's feedback screen: it sends nothing and closes at once.
package net.fenvaro.android.xmlparser.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class FeedbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, source: Int) {
            context.startActivity(Intent(context, FeedbackActivity::class.java).putExtra("source", source))
        }
    }
}
