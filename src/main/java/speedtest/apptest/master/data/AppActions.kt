package speedtest.apptest.master.data

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/**
 * The drawer's share and rate entries: both point at the app's page in the store.
 */
object AppActions {
    private const val STORE_WEB_URL = "https://play.google.com/store/apps/details?id="
    private const val STORE_APP_URL = "market://details?id="

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "Test your network speed: $STORE_WEB_URL${activity.packageName}")
        activity.startActivity(Intent.createChooser(intent, "Share"))
    }

    // Opens the store app on this app's page; without a store app, the store's web page.
    fun rateApp(activity: Activity) {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse(STORE_APP_URL + activity.packageName))
        val web = Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + activity.packageName))
        try {
            activity.startActivity(market)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(web)
        }
    }
}
