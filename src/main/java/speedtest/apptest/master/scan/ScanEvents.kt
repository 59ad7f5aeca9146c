package speedtest.apptest.master.scan

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import speedtest.apptest.master.model.DeviceInfo

/**
 * Scans the Wi-Fi's /24 (the device's own address with the last octet 1 to 254) for hosts that
 * answer, in parallel on a bounded pool. Every listener callback runs on the main thread:
 * onScanStarted first, then onDeviceFound once per host, then onScanFinished.
 */
class ScanEvents(private val context: Context, private val listener: ScanListener) {

    interface ScanListener {
        fun onScanStarted()

        fun onDeviceFound(device: DeviceInfo)

        fun onScanFinished()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun start() {
        onMain(Runnable { listener.onScanStarted() })
        Thread(Runnable {
            try {
                scan()
            } catch (e: Exception) {
            } finally {
                onMain(Runnable { listener.onScanFinished() })
            }
        }, "device-scan").start()
    }

    private fun scan() {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager? ?: return
        // Android keeps the address little-endian: the lowest byte is the first octet.
        var ip = wifiManager.dhcpInfo?.ipAddress ?: 0
        if (ip == 0) ip = wifiManager.connectionInfo?.ipAddress ?: 0
        if (ip == 0) return
        val prefix = "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}."
        val vendors = loadVendors()
        val found = HashSet<String>()

        val pool = Executors.newFixedThreadPool(POOL_SIZE)
        for (last in 1..254) {
            val host = prefix + last
            pool.execute {
                try {
                    if (InetAddress.getByName(host).isReachable(TIMEOUT_MILLIS)) {
                        synchronized(found) { found.add(host) }
                        report(host, readArp()[host], vendors)
                    }
                } catch (e: Exception) {
                }
            }
        }
        pool.shutdown()
        pool.awaitTermination(60, TimeUnit.SECONDS)
        pool.shutdownNow()

        // Hosts that ignored the probe but answered the sweep's address resolution are there too.
        for ((host, mac) in readArp()) {
            if (host.startsWith(prefix) && synchronized(found) { found.add(host) }) {
                report(host, mac, vendors)
            }
        }
    }

    private fun report(host: String, mac: String?, vendors: Map<String, Array<String>>) {
        val address = InetAddress.getByName(host)
        val device = DeviceInfo()
        device.ip = host
        device.mac = mac
        // A loopback address is this machine; only other hosts get a reverse lookup.
        val name = if (address.isLoopbackAddress) "localhost" else address.canonicalHostName
        device.hostName = if (name == host) null else name
        val vendor = if (mac != null && mac.length >= 8) vendors[mac.substring(0, 8)] else null
        device.vendor = vendor?.get(0)
        device.brand = vendor?.get(1)
        device.name = device.hostName ?: device.vendor ?: host
        onMain(Runnable { listener.onDeviceFound(device) })
    }

    // ip -> MAC (upper case) of the complete entries of the kernel's neighbour table, if readable.
    private fun readArp(): Map<String, String> {
        val table = HashMap<String, String>()
        try {
            File("/proc/net/arp").forEachLine { line ->
                val fields = line.trim().split(Regex("\\s+"))
                if (fields.size >= 4 && fields[2] == "0x2" && fields[3] != "00:00:00:00:00:00") {
                    table[fields[0]] = fields[3].uppercase()
                }
            }
        } catch (e: Exception) {
        }
        return table
    }

    // MAC prefix "AA:BB:CC" -> [vendor, brand], from the asset oui.csv (prefix,vendor,brand).
    private fun loadVendors(): Map<String, Array<String>> {
        val vendors = HashMap<String, Array<String>>()
        try {
            context.assets.open("oui.csv").bufferedReader().forEachLine { line ->
                val fields = line.split(",")
                if (!line.startsWith("#") && fields.size >= 3) {
                    vendors[fields[0].trim().uppercase()] = arrayOf(fields[1].trim(), fields[2].trim())
                }
            }
        } catch (e: Exception) {
        }
        return vendors
    }

    private fun onMain(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    companion object {
        private const val POOL_SIZE = 32
        private const val TIMEOUT_MILLIS = 1000
    }
}
