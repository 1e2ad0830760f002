package launch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.camera5.R
import net.fenvaro.android.xmlparser.PrivacyActivity
import net.fenvaro.android.xmlparser.application.AbstractApplication

/**
 * The launch flow. On the first start it shows a notice of the privacy policy, with a link to the
 * policy and a button that goes on; once that button was pressed, later starts go straight on.
 * Going on opens the main activity and finishes this one.
 */
abstract class BaseLaunchActivity : AppCompatActivity() {

    abstract fun getMainActivityClass(): Class<out Activity>

    open fun showPrivacyPolicy() {
        (application as? AbstractApplication)?.let {
            PrivacyActivity.start(this, it.getPrivacyPolicyUrl())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        if (prefs.getBoolean(KEY_ACCEPTED, false)) {
            openMainActivity()
            return
        }
        setContentView(R.layout.activity_launch)
        findViewById<View>(R.id.launch_privacy_link).setOnClickListener { showPrivacyPolicy() }
        findViewById<View>(R.id.launch_continue).setOnClickListener {
            prefs.edit().putBoolean(KEY_ACCEPTED, true).apply()
            openMainActivity()
        }
    }

    private fun openMainActivity() {
        startActivity(Intent(this, getMainActivityClass()))
        finish()
    }

    companion object {
        private const val PREFS_NAME = "launch"
        private const val KEY_ACCEPTED = "privacy_accepted"
    }
}
