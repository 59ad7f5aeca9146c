package speedtest.apptest.master.model

/**
 * One address a website check resolved, with its host name.
 */
data class HostInfo(val ip: String?, val hostName: String?)
