package speedtest.apptest.master

import android.app.Application
import speedtest.apptest.master.db.Repositories

/** The application: opens the database before any screen starts. */
class SpeedTestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Repositories.init(this)
    }
}
