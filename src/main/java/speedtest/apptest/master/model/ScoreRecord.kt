package speedtest.apptest.master.model

/** A speed test result as the screens show it; speeds as measured, ping in milliseconds, time in epoch milliseconds. */
data class ScoreRecord(
    var id: Int = 0,
    var netType: String? = null,
    var download: Long = 0,
    var upload: Long = 0,
    var ping: Long = 0,
    var time: Long = 0
)
