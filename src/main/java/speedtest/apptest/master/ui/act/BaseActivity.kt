package speedtest.apptest.master.ui.act

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * the base activity contains the abilities to log analytics events
 */
open class BaseActivity : AppCompatActivity() {
    lateinit var firebaseAnalytics: FirebaseAnalytics
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // logAnalyticsEvent relies on this assignment; reading the lateinit field before onCreate
        // throws.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * log the event with the op as its content
     */
    fun logAnalyticsEvent(event: String, op: String) {
        val bundle = Bundle()
        // op always goes under the key content.
        bundle.putString("content", op)
        firebaseAnalytics.logEvent(event, bundle)
    }
}
