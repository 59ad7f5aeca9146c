package speedtest.apptest.master.model

/**
 * A short-lived upload token issued by the speed-test server; uploads carry it.
 */
data class StsToken(val token: String?)
