/*
 * Shows a web page in its own screen. start puts the URL into the "url" extra and launches the
 * activity, and onCreate reads that extra back and loads it into the layout's WebView.
 */
package net.fenvaro.android.xmlparser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.camera5.R

/**
 * Shows the privacy policy page at the URL it is started with.
 */
class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // Without the extra the layout still shows, but the WebView stays empty.
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        findViewById<WebView>(R.id.privacy_web).loadUrl(url)
    }

    companion object {
        private const val EXTRA_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, PrivacyActivity::class.java).putExtra(EXTRA_URL, url)
            // A Context that is not an Activity has no task to start into, and startActivity
            // throws without the new-task flag.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
