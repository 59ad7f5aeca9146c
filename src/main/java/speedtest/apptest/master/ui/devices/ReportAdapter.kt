package speedtest.apptest.master.ui.devices

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.model.ScoreRecord
import speedtest.apptest.master.vip.R
import java.text.SimpleDateFormat

/**
 * Report list adapter
 */
class ReportAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null means there is nothing to show, and getItemCount then returns 0.
     */
    private var reports: List<ScoreRecord>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createReportHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindReport(holder as ReportViewHolder, position)
    }

    override fun getItemCount(): Int {
        return if (reports == null) 0 else reports!!.size
    }

    /**
     * Sets the reports.
     *
     * @param reports the reports
     */
    fun setReports(reports: List<ScoreRecord>?) {
        // The list reference is kept as given. Callers must notify the adapter themselves after
        // changing it.
        this.reports = reports
    }

    /**
     * Create report view holder.
     *
     * @param parent   the view group
     * @param viewType the view type
     * @return the report view holder
     */
    fun createReportHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_report, null)
        return ReportViewHolder(itemView)
    }

    /**
     * Bind report to the specific position.
     *
     * @param holder   the report view holder
     * @param position the specific position
     */
    fun bindReport(holder: ReportViewHolder, position: Int) {
        // getItemCount is 0 when reports is null, so a null here only reaches bind, which then
        // leaves the views untouched.
        holder.bind(reports?.get(position))
    }

    /**
     * Report view holder.
     */
    class ReportViewHolder(private val reportView: View) :
        RecyclerView.ViewHolder(reportView) {
        /**
         * Each holder has its own formatter, because SimpleDateFormat instances are not
         * thread-safe to share.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        /**
         * Shows the ping.
         *
         * @param ping the ping value
         * @param view the view
         */
        private fun showPing(ping: Long, view: TextView) {
            when {
                // Values below 1000 are shown in ms. Larger ones show whole seconds by integer
                // division, so 2500 becomes "2\ns".
                ping < 1000 -> view.text = "$ping\nms"
                else -> view.text = (ping / 1000).toString() + "\ns"
            }
        }

        /**
         * Shows the download and upload speed.
         *
         * @param speed the value of speed
         * @param view  the text view
         */
        private fun showSpeed(speed: Long, view: TextView) {
            // Units step by 1000, not 1024. For example, 999 gives "999 \nbps", 1500 gives "1.50
            // \nKbps", and 2500000 gives "2.50 \nMbps". String.format uses the default locale, so
            // the decimal separator may be a comma.
            when {
                speed < 1000 -> {
                    val s = String.format("%d", speed)
                    view.text = s + " \nbps"
                }
                speed < 1000 * 1000 -> {
                    val s = String.format("%.2f", speed / 1000f)
                    view.text = s + " \nKbps"
                }
                else -> {
                    val s = String.format("%.2f", speed / (1000f * 1000))
                    view.text = s + " \nMbps"
                }
            }
        }

        /**
         * Bind the report record to the within values.
         *
         * @param report the report record
         */
        fun bind(report: ScoreRecord?) {
            report?.let {
                // Show the network type of the report
                reportView.findViewById<TextView>(AppResources.ViewIds.netType).text =
                    it.netType

                // Show the icon of the specific network interface
                if (it.netType?.startsWith("wifi", true) == true) {
                    // Only a netType starting with "wifi", in any case, gets the wifi icon.
                    // Everything else, null included, gets the mobile icon.
                    reportView.findViewById<TextView>(AppResources.ViewIds.netType)
                        .setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.wifi, 0, 0)
                } else {
                    reportView.findViewById<TextView>(AppResources.ViewIds.netType)
                        .setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.mobile, 0, 0)
                }

                // Show the generated time
                reportView.findViewById<TextView>(AppResources.ViewIds.time).text =
                    dateFormat.format(it.time)

                showPing(it.ping, reportView.findViewById(AppResources.ViewIds.ping))

                // Show download and upload speed
                showSpeed(it.download, reportView.findViewById(AppResources.ViewIds.download))
                showSpeed(it.upload, reportView.findViewById(AppResources.ViewIds.upload))
            }
        }
    }
}
