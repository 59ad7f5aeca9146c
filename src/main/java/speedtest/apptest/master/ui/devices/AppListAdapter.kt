/*
 * Shows a list of apps in a RecyclerView and labels each one with a rating level derived from
 * speed test results. setApps replaces the list. setResults stores ping, download and upload and
 * then runs rateApps, which writes a level into each AppInfo. The nested holder later reads that
 * level to choose the icon background, the label text and the label style. Apps set after
 * setResults are not rated until rateApps runs again.
 */
package speedtest.apptest.master.ui.devices

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.data.AppConfig
import speedtest.apptest.master.model.AppInfo
import speedtest.apptest.master.vip.R

/**
 * App list adapter
 */
class AppListAdapter(private val mType: Int, private val mContext: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Latest speed test values, zero until setResults is called; rateApps reads them on every
     * call.
     */
    private var ping: Long = 0
    private var download: Long = 0
    private var upload: Long = 0

    private val apps = ArrayList<AppInfo>()

    /**
     * Set the result of speed test for the rating of apps.
     *
     * @param ping     the ping value
     * @param download the download value
     * @param upload   the upload value
     */
    fun setResults(ping: Int, download: Long, upload: Long) {
        this.ping = ping.toLong()
        this.download = download
        this.upload = upload

        // Levels are recomputed right away from the new values for the apps currently in the list.
        rateApps()
    }

    /**
     * Rate apps.
     */
    fun rateApps() {
        // Tries the levels from best to worst and keeps the first whose rating matches; if none
        // match, the app is marked poor.
        for (i in 0 until apps.size) {
            val app = apps[i]

            // Each value is divided by 1024 and truncated before matching, e.g. a download of
            // 5,000,000 becomes 4882 and a ping of 50 becomes 0. A null ratings map, or a missing
            // key reached in this chain, throws a NullPointerException through !!.
            if (app.ratings!!["awesome"]!!.matches(
                    (ping / 1024).toInt(),
                    (download / 1024).toInt(),
                    (upload / 1024).toInt()
                )
            ) {
                app.setLevel("awesome")
            } else if (app.ratings!!["very_good"]!!.matches(
                    (ping / 1024).toInt(),
                    (download / 1024).toInt(),
                    (upload / 1024).toInt()
                )
            ) {
                app.setLevel("very_good")
            } else if (app.ratings!!["ok"]!!.matches(
                    (ping / 1024).toInt(),
                    (download / 1024).toInt(),
                    (upload / 1024).toInt()
                )
            ) {
                app.setLevel("ok")
            } else {
                app.setLevel("poor")
            }
        }
    }

    /**
     * Sets the apps.
     *
     * @param apps the apps
     */
    fun setApps(apps: List<AppInfo>) {
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list do not affect it; the new apps are not rated here.
        this.apps.clear()
        this.apps.addAll(apps)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both types build the same holder, and mContext must be non-null or the !! throws.
        return if (this.mType == 0) {
            AppViewHolder(mContext!!)
        } else {
            AppViewHolder(mContext!!)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only type 0 binds data; for any other type the holder keeps the content of the inflated
        // layout.
        if (this.mType == 0) {
            (holder as AppViewHolder).bind(apps[position])
        }
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    /**
     * Every position reports the type given to the constructor, so the list holds a single view
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return this.mType
    }


    /**
     * App view holder
     */
    internal class AppViewHolder (private val context: Context) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_brief, null)) {

        /**
         * Bind the apps to the specific values.
         *
         * @param data the apps info
         */
        fun bind(data: AppInfo) {
            Log.e("tag", data.toString())
            val views = itemView

            // The icon and the circle background come from AppConfig lookups keyed by the app name
            // and the lower-cased level.
            views.findViewById<ImageView>(AppResources.ViewIds.appIcon)
                .setImageResource(AppConfig.getAppIconResId(data.name, context))
            views.findViewById<FrameLayout>(AppResources.ViewIds.appBg)
                .setBackgroundResource(
                    AppConfig.getCircleShapeResId(
                        data.level.toLowerCase(),
                        context
                    )
                )
            // Name and level are shown capitalized, and the level label also gets a background
            // chosen by the lower-cased level.
            views.findViewById<TextView>(AppResources.ViewIds.appName).text = AppConfig.capitalize(data.name)
            views.findViewById<TextView>(AppResources.ViewIds.appPerformance).text =
                AppConfig.capitalize(data.level)
            views.findViewById<TextView>(AppResources.ViewIds.appPerformance)
                .setBackgroundResource(
                    AppConfig.getButtonResId(
                        data.level.toLowerCase(),
                        context
                    )
                )
        }
    }
}
