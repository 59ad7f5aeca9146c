package speedtest.apptest.master.db

/** One saved speed test, a row of `TBSpeedRecord` (mapped by SpeedRecordAdapter). */
class SpeedRecord {
    var id: Int = 0
    var type: String? = null
    var uSpeed: Long = 0
    var dSpeed: Long = 0
    var ping: Int = 0
    var time: Long = 0
}
