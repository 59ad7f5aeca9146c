package speedtest.apptest.master.db

import android.content.Context
import com.raizlabs.android.dbflow.config.DatabaseDefinition
import speedtest.apptest.master.model.ScoreRecord

/** The app's data access; init(context) opens the database once (SpeedTestApp does it). Safe from any thread. */
object Repositories {
    @Volatile
    private var adapter: SpeedRecordAdapter? = null
    private var database: DatabaseDefinition? = null
    private var app: Context? = null

    /** Opens the database of this application; a new application (as each Robolectric test has) reopens it. */
    @JvmStatic
    @Synchronized
    fun init(context: Context) {
        val application = context.applicationContext
        if (application !== app) {
            database?.close()
            val definition = DatabaseDefinition(application)
            adapter = SpeedRecordAdapter(definition)
            database = definition
            app = application
        }
    }

    private fun records(): SpeedRecordAdapter =
        adapter ?: throw IllegalStateException("Repositories.init(context) was not called")

    @JvmStatic
    val recordRepository = RecordRepository()

    class RecordRepository internal constructor() {
        /** Every saved record, oldest first (by id). */
        val all: MutableList<ScoreRecord>
            get() = synchronized(this) {
                records().loadAll().map { toScore(it as SpeedRecord) }.sortedBy { it.id }.toMutableList()
            }

        /** Saves the record; it gets the new row's id. */
        fun insert(record: ScoreRecord) = synchronized(this) {
            val row = toRow(record)
            records().insert(row)
            record.id = row.id
        }

        fun delete(id: Int) {
            synchronized(this) {
                records().delete(SpeedRecord().also { it.id = id })
            }
        }

        private fun toScore(row: SpeedRecord) = ScoreRecord(
            id = row.id,
            netType = row.type,
            download = row.dSpeed,
            upload = row.uSpeed,
            ping = row.ping.toLong(),
            time = row.time
        )

        private fun toRow(record: ScoreRecord) = SpeedRecord().apply {
            id = record.id
            type = record.netType
            dSpeed = record.download
            uSpeed = record.upload
            ping = record.ping.toInt()
            time = record.time
        }
    }
}
