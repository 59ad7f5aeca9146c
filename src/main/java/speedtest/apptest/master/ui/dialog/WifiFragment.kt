/*
 * Shows the name and gateway of the Wi-Fi network the phone is connected to, and lists the devices
 * that a scan started through SpeedTester finds. A tap on the placeholder or on the host's
 * progress control runs scanDevices. Before it starts a scan, scanDevices reads gateway and
 * ipAddress again from the Wi-Fi DHCP data, so the listener callbacks can put the gateway and this
 * phone at the top of the devices list that the adapter draws. The scanning flag is changed only
 * by the scan's start and finish callbacks, and it decides whether a change in visibility starts
 * or stops HostActivity's progress animation. Tapping a gateway opens it in a browser; any other
 * device opens one shared detail dialog.
 */
package speedtest.apptest.master.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import kotlinx.android.synthetic.main.frg_wifi.*
import speedtest.apptest.master.data.NetworkChecker
import speedtest.apptest.master.data.SpeedTester
import speedtest.apptest.master.scan.ScanEvents
import speedtest.apptest.master.model.DeviceInfo
import speedtest.apptest.master.ui.act.BaseActivity
import speedtest.apptest.master.ui.act.HostActivity
import speedtest.apptest.master.ui.devices.WifiListAdapter
import speedtest.apptest.master.vip.R

class WifiFragment : Fragment () {
    /**
     * Created in setupViews over this same devices list, so it stays null until the view exists.
     */
    var adapter: WifiListAdapter? = null
    /**
     * True from onScanStarted until onScanFinished; resetScanUi and setUserVisibleHint read it to
     * keep the host's animation matched to a running scan.
     */
    var scanning = false
    val devices = ArrayList<DeviceInfo>()
    /**
     * Dotted IPv4 strings set by updateWifiInfo. With no connection or an empty SSID they stay
     * empty or keep their old values, and found devices are then ordered against those.
     */
    var gateway = ""
    var ipAddress = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frg_wifi, container, false)
    }
    /**
     * Called from onViewCreated because the synthetic view references only resolve after the
     * layout is inflated.
     */
    private fun setupViews() {
        wifiList.layoutManager = LinearLayoutManager(context)
        wifiList.addItemDecoration(DividerItemDecoration(activity!!, RecyclerView.VERTICAL))
        adapter = WifiListAdapter(context!!, devices)
        wifiList.adapter = adapter

        tap.setOnClickListener{
            scanDevices()
            (activity as BaseActivity).logAnalyticsEvent("EVENT_SCAN_DEVICE","tap")
        }

        (activity as HostActivity).setProgressClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                scanDevices()
                (activity as BaseActivity).logAnalyticsEvent("EVENT_SCAN_DEVICE","menu")
            }
        })
        // Stops any animation left running from before the view was built.
        activity!!.runOnUiThread {
            (activity as HostActivity).stopProgressAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Lets the host start the animation again while a scan is still running, for example after it
     * showed another screen.
     */
    fun resetScanUi() {
        if (scanning) {
            (activity as HostActivity).startProgressAnimation()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {  //fragment在viewpager中的可见时切换状态
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            if (scanning) {
                (activity as HostActivity).stopProgressAnimation()
            }
        } else if (scanning) {
            (activity as HostActivity).startProgressAnimation()
        }
    }
    private fun updateWifiInfo() {
        val wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectionInfo = wifiManager.connectionInfo
        if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.ssid)) {
            val dhcpInfo = wifiManager.dhcpInfo
            // A UTF-8 SSID arrives wrapped in double quotes, which are dropped; any other SSID is
            // shown as it comes.
            wifiName.text = connectionInfo.ssid.removeSurrounding("\"")
            gateway = formatIp(dhcpInfo.gateway)
            ipAddress = formatIp(dhcpInfo.ipAddress)
            gateIp.text = gateway
        }
    }
    private fun scanDevices() {
        // Any non-zero result from NetworkChecker ends the call with a toast; only a zero result
        // goes on and hides the tap placeholder.
        if (NetworkChecker.checkNetwork(context!!) != 0) {
            Toast.makeText(context,  getString(R.string.device_scan_no_wifi), Toast.LENGTH_LONG).show()
            return
        } else {
            tap.visibility= View.GONE
        }

        // While a scan runs, further calls do nothing. A new scan first empties the list and the
        // count, then reads gateway and ipAddress again so the ordering in onDeviceFound compares
        // against the current network.
        if (!scanning) {
            devices.clear()
            adapter?.notifyDataSetChanged()
            wifiCount.text = "0"
            updateWifiInfo()

            SpeedTester.startTestWithListener(context!!, object : ScanEvents.ScanListener{
                // Callbacks that arrive after the view is gone change nothing.
                override fun onDeviceFound(device: DeviceInfo) {
                    if (view == null) return
                    Log.e("TAG",device.mac + "&&" + device.ip)
                    if (null != adapter) {
                        if (!TextUtils.isEmpty(device.ip)&&!device.ip.equals("0.0.0.0")) {
                            if (!devices.contains(device)) {
                                // The gateway is put at index 0 and this phone right after it, or
                                // first while the gateway is not listed yet.
                                if (device.ip.equals(gateway)){
                                    device.type = DeviceInfo.DeviceType.gatewayType()
                                    devices.add(0, device)
                                } else if (device.ip.equals(ipAddress)){
                                    device.name = getString(R.string.my_device)
                                    devices.add(if (devices.firstOrNull()?.ip == gateway) 1 else 0, device)
                                }
                                else devices.add(device)
                                adapter!!.notifyDataSetChanged()
                            }
                        }
                    }
                    // The count is rewritten after every callback, even when the device was
                    // dropped.
                    wifiCount.text = adapter!!.itemCount.toString()
                }

                override fun onScanStarted() {
                    scanning = true
                    (activity as HostActivity).startProgressAnimation()
                }

                override fun onScanFinished() {
                    // Cleared before the view check, so a scan that ends after the view is gone
                    // still lets the next scan start.
                    scanning = false
                    if (view == null) return
                    (activity as HostActivity).stopProgressAnimation()
                    if (devices.isEmpty()) {
                        // The placeholder comes back only when the scan found nothing.
                        tap.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    companion object {
        /**
         * One dialog held at class level and reused for every device that is not a gateway; its
         * fields are overwritten before each show.
         */
        var detail: GenericDialogFragment? = null
        fun showDeviceDetail(device: DeviceInfo?, activity: FragmentActivity?) {
            if(device == null || activity == null) return
            (activity as BaseActivity).logAnalyticsEvent("DEVICE_CLICK","")
            if (device.type == DeviceInfo.DeviceType.gatewayType()){
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val uri = Uri.parse("http://" + device.ip)
                intent.data = uri
                activity.startActivity(intent)

            }else{
                if(detail == null){
                    detail = GenericDialogFragment()
                }
                detail?.buttonMode = 3
                detail?.hint = "IP:  ${device.ip}\nMAC:  ${device.mac}\nHOST NAME:  ${device.hostName}\nVENDOR:  ${device.vendor}"
                detail?.title = "DEVICE DETAIL"
                detail?.iconType = 0
                detail?.show((activity as BaseActivity).supportFragmentManager, "TAG")
            }
        }
    }


    /**
     * Prints the bytes from intToBytes in reverse, lowest byte first. For example, 0x0101A8C0
     * gives the bytes 01, 01, A8, C0, which print as 192.168.1.1.
     */
    fun formatIp(ip: Int):String {  //换算ip
        var ipStr = ""
        val b = intToBytes(ip)
        for (i in b.indices.reversed()) {
            // The mask turns the signed byte back into the range 0 to 255, so the byte -64 prints
            // as 192.
            ipStr += (b[i].toInt() and 0xff)
            if (i > 0)
                ipStr += "."
        }
        return ipStr
    }
    fun intToBytes(i:Int):ByteArray {  //换算ip
        val b = ByteArray(4)
        for (k in b.indices) {
            // Index k takes the byte shifted right by 8*(3-k), so index 0 holds the highest byte
            // (shift 24) and index 3 the lowest (shift 0).
            b[k] = (i ushr 8 * (b.size - 1 - k) and 0xff).toByte()
        }
        return b
    }
}
