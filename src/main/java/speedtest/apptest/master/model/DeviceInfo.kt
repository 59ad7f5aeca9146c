package speedtest.apptest.master.model

/**
 * One host found by the Wi-Fi device scan. Two devices are the same device when their ip is the
 * same, so a host reported twice is listed once.
 */
class DeviceInfo {
    var ip: String = ""
    var mac: String? = null
    var name: String? = null
    var hostName: String? = null
    var vendor: String? = null
    var brand: String? = null
    // -1 means not known yet; the list derives a type from the name when it shows the device.
    var type: Int = -1

    override fun equals(other: Any?): Boolean {
        return other is DeviceInfo && other.ip == ip
    }

    override fun hashCode(): Int {
        return ip.hashCode()
    }

    /**
     * The type codes; the device list picks its icon from them.
     */
    class DeviceType {
        companion object {
            @JvmStatic fun iPhone() = 0
            @JvmStatic fun pc() = 1
            @JvmStatic fun printer() = 2
            @JvmStatic fun router() = 3
            @JvmStatic fun iPad() = 4
            @JvmStatic fun gatewayType() = 5
            @JvmStatic fun androidPhone() = 6
        }
    }
}
