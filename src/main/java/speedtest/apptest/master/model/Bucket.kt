package speedtest.apptest.master.model

/**
 * One file server of the speed test: uploads go to host/endpoint, the download test reads
 * downloadUrl.
 */
data class Bucket(val host: String, val endpoint: String, val downloadUrl: String)
