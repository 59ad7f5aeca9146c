/*
 * Runs a website check and shows its results: the user types a URL or picks one from a chooser
 * grid, and SpeedTester.resolveHosts reports progress through a callback of numeric status codes.
 * checkWebsite resets the four CircleView figures, locks the controls, starts a fresh log, reads
 * the timeout and DNS-check preferences and starts the test. Each code either appends to the log
 * or fills a figure through bindTime or bindSpeed, and the log TextView is redrawn after every
 * callback. Views come from getCachedView, whose cache is emptied in onDestroyView so a recreated
 * view gets fresh lookups.
 */
package speedtest.apptest.master.ui.dialog

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Nullable
import android.support.design.widget.TextInputEditText
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.HashMap

import speedtest.apptest.master.AppResources.ViewIds
import speedtest.apptest.master.data.InputMethodHelper
import speedtest.apptest.master.data.SpeedTester
import speedtest.apptest.master.ui.act.AdActivity
import speedtest.apptest.master.ui.act.BaseActivity
import speedtest.apptest.master.ui.devices.WebsiteAdapter
import speedtest.apptest.master.vip.R
import speedtest.apptest.master.widget.CircleView

class WebTestFragment : Fragment() {



    /**
     * Assigned in initViews, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter : WebsiteAdapter
    /**
     * Holds the last URL sent to checkWebsite, either trimmed input text or a chooser pick.
     */
    var query=""
    /**
     * Stays null until the first non-empty check, so the log?.apply appends do nothing before
     * then; each check replaces it, which discards the previous run's text.
     */
    var log : StringBuffer? = null
        private set
    /**
     * Formats the millisecond timestamps carried by codes 2001, 2003 and 2008 as wall-clock times.
     */
    val dateFormat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {

        // Inflates without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_detect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here and not earlier, since getCachedView looks views up in this.view, which is
        // null before onCreateView returns.
        initViews()
    }

    private fun initViews() {
        // The hide icon only collapses the chooser box and leaves any running check alone.
        getCachedView<ImageView>(ViewIds.hide).setOnClickListener{
            val chooseBox = getCachedView<FrameLayout>(ViewIds.chooseBox)
            chooseBox.visibility = View.GONE
        }
        val searchInput = getCachedView<TextInputEditText>(ViewIds.searchInput)

        // A tap on the right-hand drawable of the input opens the website chooser
        searchInput.setOnTouchListener { view, event ->
            val right = 2
            // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right
            // drawable.
            val drawableRight = searchInput.compoundDrawables[right]

            // Only the finger lift is handled; returning false for other events leaves focus and
            // cursor handling to the EditText.
            if (event.action != MotionEvent.ACTION_UP) return@setOnTouchListener false

            // Hit test against the right edge: with a field 600 px wide and a drawable 48 px wide,
            // a lift at x greater than 552 counts.
            if (event.x > searchInput.width - drawableRight.bounds.width()) {
                InputMethodHelper.hideSoftInput(getCachedView(ViewIds.searchInput), context!!)
                val chooseBox = getCachedView<FrameLayout>(ViewIds.chooseBox)
                chooseBox.visibility = View.VISIBLE
                (activity as BaseActivity).logAnalyticsEvent("EVENT_CHOOSE_WEB","")
                // Consuming the event keeps the field from also taking focus and reopening the
                // keyboard that was just hidden.
                return@setOnTouchListener true
            }
            false
        }
        val body=getCachedView<TextView>(ViewIds.bodyContent)
        // Lets the growing log scroll inside the TextView instead of being cut off.
        body.movementMethod = ScrollingMovementMethod()
        getCachedView<TextView>(ViewIds.testSpeed).setOnClickListener{
            InputMethodHelper.hideSoftInput(getCachedView(ViewIds.searchInput), context!!)
            // Trimming stops a spaces-only entry from passing the empty check and keeps leading
            // spaces from defeating the scheme-prefix test.
            query= searchInput.text.toString().trim()
            checkWebsite(query)

        }
        adapter = WebsiteAdapter(context!!)
        // A chooser pick behaves like typing the site and pressing the test button, then hides the
        // chooser.
        adapter.listener = (object : WebsiteAdapter.OnWebsiteClickListener{
            override fun onWebsiteClick(data: String) {
             query=data
            searchInput.setText(query)
            checkWebsite(query)
            val chooseBox = getCachedView<FrameLayout>(ViewIds.chooseBox)
            chooseBox.visibility = View.GONE

            }

        })
        val webList =getCachedView<RecyclerView>(ViewIds.webList)
        // With horizontal orientation the span count of 2 sets rows, so sites fill two rows and
        // scroll sideways.
        webList.layoutManager = GridLayoutManager(context,2,RecyclerView.HORIZONTAL,false)
        webList.adapter = adapter
    }

     fun checkWebsite(url: String) {
        // An empty URL shows only a toast; the figures, log and controls keep their current state.
        if (url.isEmpty()) {
            Toast.makeText(context, getString(R.string.url_is_empty), Toast.LENGTH_SHORT).show()
        } else {

            (activity as BaseActivity).logAnalyticsEvent("EVENT_CHECK_WEB",url)

            // Clears figures left over from the previous run so stale numbers are not read as new
            // ones.
            getCachedView<CircleView>(ViewIds.dnsVal).setValue("--")
            getCachedView<CircleView>(ViewIds.dnsVal).setUnit("--")
            getCachedView<CircleView>(ViewIds.callVal).setUnit("--")
            getCachedView<CircleView>(ViewIds.callVal).setValue("--")
            getCachedView<CircleView>(ViewIds.downloadVal).setUnit("--")
            getCachedView<CircleView>(ViewIds.downloadVal).setValue("--")
            getCachedView<CircleView>(ViewIds.connectVal).setUnit("--")
            getCachedView<CircleView>(ViewIds.connectVal).setValue("--")
            val testSpeed = getCachedView<TextView>(ViewIds.testSpeed)
            // The button and the input stay disabled until code 2010 arrives, which stops a second
            // check from starting on top of this one.
            testSpeed.isEnabled = false
            val searchInput = getCachedView<TextInputEditText>(ViewIds.searchInput)
            searchInput.isEnabled = false
            val progressBar = getCachedView<ProgressBar>(ViewIds.progressBar)
            progressBar.visibility = View.VISIBLE

            val newUrl = if (!url.startsWith("http://") and !url.startsWith("https://")) {
                "http://${url}"
            } else {
                url
            }
            log=StringBuffer()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The timeout is stored as a string preference with default "60" and parsed with
            // toLong, so stored text that is not a number throws NumberFormatException here.
            val time=(prefs.getString(context!!.getString(R.string.key_website_check_timeout), "60"))!!.toLong()
            // Defaults to off and is passed as the final argument of resolveHosts.
            val checkDns = prefs.getBoolean(context!!.getString(R.string.key_website_check_dns), false)

            SpeedTester.resolveHosts(newUrl,time, context!!,
                object : SpeedTester.ResultCallback {
                    // result.first is a status code, and result.second is a payload whose type
                    // depends on that code; the casts below are unchecked, so a mismatched payload
                    // throws ClassCastException.
                    override fun onResult(result: Pair<Int, Any?>) {
                        // A callback that arrives after the view is gone has nothing to show.
                        if (view == null) return

                        when (result.first) {
                            // test started
                            2000 -> {
                                // The ad screen is opened as soon as the test reports that it has
                                // started.
                                AdActivity.start(context!!)
                                log?.apply {
                                append("Web check is staring....")?.append("\n")
                                }
                            }
                            // DNS lookup started
                            2001 -> {
                                // The payload is a start timestamp and the domain being resolved.
                                val data= result.second as Pair<Long,String>
                                log?.apply {
                                    append(dateFormat.format(data.first))
                                        ?.append(" Dns parse is starting....")
                                        ?.append(" \nDomain:")
                                        ?.append(data.second)
                                        ?.append("\n")
                                }
                            }
                            // DNS lookup finished
                            2002 -> {
                                // data.first is treated as the elapsed lookup time in ms and
                                // data.third as the resolved addresses; data.second is not read.
                                val data=result.second as Triple<Long,String,MutableList<InetAddress>>
                                log?.apply {
                                    append("Dns parse is end, parse time is %d ms".format(data.first))
                                        ?.append("\n")}
                                log?.apply {
                                    append("parse results：\n")}
                                log?.apply {
                                    // The address list is written through its toString, giving a
                                    // bracketed, comma-separated list.
                                    append(data.third)
                                        ?.append("\n")}

                                    bindTime(data.first, getCachedView<CircleView>(ViewIds.dnsVal))
                            }
                            // connection started
                            2003 -> {
                                // Here data.first is a start timestamp, so it is formatted as a
                                // date rather than as a duration.
                                val data= result.second as Pair<Long,InetSocketAddress>
                                log?.apply {
                                    append(dateFormat.format(data.first))
                                        ?.append(" Connection  is establishing....Remote address:")
                                        ?.append(data.second)
                                        ?.append("\n")
                                }
                            }
                            // connection established
                            2004 -> {
                                // Unlike code 2003, data.first here is an elapsed time in ms,
                                // shown on the connect figure and in the log.
                                val data= result.second as Pair<Long,InetSocketAddress>

                              bindTime( data.first,getCachedView<CircleView>(ViewIds.connectVal))
                                log?.apply {
                                    append(" Connection establish is complete,consuming time is ")
                                        ?.append(data.first)
                                        ?.append(" ms. \nRemote address:")
                                        ?.append(data.second)?.append("\n")
                                     }
                            }
                            // connection failed
                            2005 -> {
                                log?.apply {
                                    append("Connection failed, exception:")?.append(result.second)}

                            }
                            // response received
                            2006 -> {
                                // The payload is the response time and a transfer rate, which
                                // bindSpeed reads as bytes per second.
                                val data= result.second as Pair<Long,Float>
                                bindSpeed(data.second,getCachedView<CircleView>(ViewIds.downloadVal))
                                bindTime( data.first,getCachedView<CircleView>(ViewIds.callVal))

                            }
                            // response failed
                            2007 -> {
                                log?.apply {
                            append("Response exception:")?.append(result.second)}

                            }
                            // DNS hijack check started
                            2008 -> {
                                log?.apply {
                                // SimpleDateFormat.format accepts a Number as well as a Date, so a
                                // Long timestamp payload formats directly.
                                append(dateFormat.format(result.second)).append(" DNS anti-hijack check is starting...")?.append("\n")}

                            }
                            // DNS hijack check finished
                            2009 -> {
                                log?.apply {
                                append("DNS anti-hijack check is end...")?.append("\n")}
                                log?.apply {
                                    append("results:")?.append(result.second)?.append("\n")}

                            }
                            // test finished
                            2010 -> {

                                // Code 2010 is the only place that unlocks the controls and hides
                                // the progress bar.
                                getCachedView<TextView>(ViewIds.testSpeed).isEnabled = true
                                // Looking the field up as a TextView works because
                                // TextInputEditText is a TextView subclass, and the cache returns
                                // the same instance.
                                getCachedView<TextView>(ViewIds.searchInput).isEnabled = true
                                val progressBarView = getCachedView<ProgressBar>(ViewIds.progressBar)
                                progressBarView.visibility = View.GONE
                                AdActivity.showDialog(activity!!,"Web check is complete","Congratulations!")

                            }
                        }
                        // Runs after every handled or unmatched code, re-rendering the whole log
                        // rather than appending to the view.
                        val logView = getCachedView<TextView>(ViewIds.bodyContent)
                        logView.text=log.toString()

                    }

                }, checkDns)

        }
    }

    /**
     * Durations under 1000 ms are shown in ms; longer ones are shown in whole seconds with integer
     * division, so 999 shows "999 ms" and 2500 shows "2 s".
     */
    private fun bindTime(time: Long, view: CircleView) {
        if(time < 1000){
            view.setUnit("ms")
            view.setValue(time.toString())
        }else{
            view.setUnit("s")
            view.setValue((time/1000).toString())}

    }

    /**
     * Uses 1024-based steps: 500 shows "500.0 byte/s", 1536 shows "1.5 Kb/s", and 3145728 shows
     * "3.0 Mb/s"; String.format uses the default locale, so the decimal mark may be a comma.
     */
    private fun bindSpeed(rate: Float, view: CircleView) {
        if(rate < 1024){
            val rate = String.format("%.1f",rate)
            view.setValue(rate)
            view.setUnit("byte/s")
        }else if(rate < 1024 * 1024){
            val rate = String.format("%.1f",rate/1024)
            view.setValue(rate)
            view.setUnit("Kb/s")
        }else{
            val rate = String.format("%.1f",rate/1024/1024)
            view.setValue(rate)
            view.setUnit("Mb/s")
        }
    }

    /**
     * Created lazily on first lookup and keyed by view id; a null lookup result is not kept as a
     * hit, so the next call searches again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for id, or finds it under the fragment's root and caches it; with no
     * root it returns null cast to T, and the cast to T is unchecked, so the wrong T fails only at
     * the caller.
     */
    open fun <T : View> getCachedView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // without a root view nothing is looked up or cached
            val root = this.view ?: return null as T
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached references would point into the destroyed hierarchy, so clearing them makes the
        // next view's lookups start fresh.
        clearViewCache()
    }
}
