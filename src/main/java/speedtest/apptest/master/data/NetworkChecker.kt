package speedtest.apptest.master.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

/**
 * Reads the active connection: its kind for the start checks, its name for the saved result.
 */
object NetworkChecker {
    // 0 Wi-Fi, 1 another connection (mobile data and the like), -1 not connected.
    fun checkNetwork(context: Context): Int {
        val info = activeNetwork(context) ?: return -1
        return if (info.type == ConnectivityManager.TYPE_WIFI) 0 else 1
    }

    // "WIFI <ssid>" (or just "WIFI") on Wi-Fi, the connection's type name such as "MOBILE"
    // otherwise, "NONE" when not connected.
    fun networkName(context: Context): String {
        val info = activeNetwork(context) ?: return "NONE"
        if (info.type != ConnectivityManager.TYPE_WIFI) return info.typeName
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        // The SSID arrives wrapped in double quotes, or as "<unknown ssid>" when it is hidden.
        val ssid = wifiManager?.connectionInfo?.ssid?.removeSurrounding("\"")
        return if (ssid.isNullOrEmpty() || ssid == WIFI_UNKNOWN_SSID) "WIFI" else "WIFI $ssid"
    }

    private const val WIFI_UNKNOWN_SSID = "<unknown ssid>"

    private fun activeNetwork(context: Context): NetworkInfo? {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return if (info != null && info.isConnected) info else null
    }
}
