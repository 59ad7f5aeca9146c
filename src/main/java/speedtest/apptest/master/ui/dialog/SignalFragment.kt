package speedtest.apptest.master.ui.dialog

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import speedtest.apptest.master.AppResources.ViewIds
import speedtest.apptest.master.data.NetworkChecker
import speedtest.apptest.master.ui.devices.SignalAdapter
import speedtest.apptest.master.vip.R
import speedtest.apptest.master.widget.DashboardView1
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the live Wi-Fi RSSI on a dashboard and lets the user add the latest reading to a list
 * while polling runs.
 */
class SignalFragment: Fragment() {

    private var wifiManager:WifiManager? = null
    private var connectionInfo: WifiInfo? =null
    private var rssi:Int = 0
    private var adapter:SignalAdapter? = null
    private val recordedValues = ArrayList<Int>()
    private lateinit var runnable:Runnable
    private var running:AtomicBoolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_signal,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Every resume puts the screen back in its idle state: record button greyed, rate button
        // at START, dashboard at -100, and a loop still polling is stopped.
        running?.set(false)
        running = null
        with(view!!.findViewById<Button>(ViewIds.btn_record)) {
            setBackgroundResource(R.drawable.shape_corner_white)
            setTextColor(this@SignalFragment.resources.getColor(R.color.item_tv_9))
            isEnabled = false
        }
        view!!.findViewById<Button>(ViewIds.btn_rate).text = "START"
        view!!.findViewById<DashboardView1>(ViewIds.dashboardView).setRealTimeValue(-100)
    }

    fun initViews() {
        view!!.findViewById<Button>(ViewIds.btn_record).setOnClickListener(RecordClickListener())
        view!!.findViewById<Button>(ViewIds.btn_rate).setOnClickListener(RateClickListener())

        wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectionInfo = wifiManager!!.connectionInfo

        view!!.findViewById<RecyclerView>(ViewIds.signallist).layoutManager = LinearLayoutManager(context)
        adapter = SignalAdapter(context!!,recordedValues)
        view!!.findViewById<RecyclerView>(ViewIds.signallist).adapter = adapter

        // Polls the RSSI of the current connection every 20 ms until its own flag is cleared
        runnable = Runnable{
            // START publishes a fresh flag in running before it starts the thread, so clearing that
            // flag ends only the loop started with it, and a STOP before the loop runs ends it too.
            val active = running ?: return@Runnable
            while(active.get()) {
                // At 20 ms per pass the loop reads the connection about 50 times a second.
                Thread.sleep(20)
                connectionInfo = wifiManager!!.connectionInfo
                rssi = connectionInfo!!.rssi
                // Updates are posted to the UI thread; once the fragment has lost its activity or
                // view, the post or the update does nothing, and so does one that runs after STOP.
                activity?.runOnUiThread(Runnable {
                    if (active.get()) view?.findViewById<DashboardView1>(ViewIds.dashboardView)?.setRealTimeValue(rssi)
                })
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        running?.set(false)
        running = null
    }

    inner class RecordClickListener: View.OnClickListener{
        override fun onClick(v: View) {
            // Stores the last polled value, which stays 0 until a poll has completed.
            recordedValues.add(rssi)
            adapter!!.notifyItemInserted(adapter!!.itemCount - 1)
        }

    }

    inner class RateClickListener:View.OnClickListener{
        override fun onClick(v: View) {
            val rateButton = view!!.findViewById<Button>(ViewIds.btn_rate)
            // The button text doubles as the state: STOP means a polling thread is running.
            if (rateButton.text.toString() == "STOP") {
                with(view!!.findViewById<Button>(ViewIds.btn_record)) {
                    setBackgroundResource(R.drawable.shape_corner_white)
                    setTextColor(this@SignalFragment.resources.getColor(R.color.item_tv_9))
                    isEnabled = false
                }
                rateButton.setText("START")
                // The loop sees the cleared flag after its current pass.
                running?.set(false)
                running = null

                view!!.findViewById<DashboardView1>(ViewIds.dashboardView).setRealTimeValue(-100)
            }
            else{
                // Status 1 gets the no-Wi-Fi message, 0 starts polling, any other value gets the
                // no-network message.
                when(NetworkChecker.checkNetwork(context!!)){
                    1 -> {
                        Toast.makeText(
                            activity,
                            getString(R.string.signal_scan_no_wifi),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    0 -> {
                        view!!.findViewById<Button>(ViewIds.btn_rate).text = "STOP"
                        running = AtomicBoolean(true)
                        Thread(runnable).start()
                        with(view!!.findViewById<Button>(ViewIds.btn_record)) {
                            setBackgroundResource(R.drawable.shape_corner)
                            setTextColor(this@SignalFragment.resources.getColor(R.color.white))
                            isEnabled = true
                        }
                    }
                    else -> Toast.makeText(
                        activity,
                        getString(R.string.no_network),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

    }


}
