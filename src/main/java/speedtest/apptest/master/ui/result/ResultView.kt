/*
 * Shows one finished network test. showResult stores the ping, upload and download values and
 * their maxima, colours and scales each gauge, and picks the title icon from the connection type,
 * then calls refreshApps. refreshApps rebuilds the apps list from AppConfig's selected keys and
 * passes it, with the stored ping and speeds, to the horizontal AppListAdapter. The stored fields
 * link the two methods, so calling refreshApps alone reuses the last values shown, and before any
 * showResult they are all zero. The layout's buttons open reports or app selection, or restart the
 * host screen.
 */
package speedtest.apptest.master.ui.result

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import kotlinx.android.synthetic.main.layout_result_test.view.*
import speedtest.apptest.master.model.AppInfo
import speedtest.apptest.master.data.AppConfig
import speedtest.apptest.master.ui.act.AddAppActivity
import speedtest.apptest.master.ui.act.BaseActivity
import speedtest.apptest.master.ui.act.HostActivity
import speedtest.apptest.master.ui.act.ReportActivity
import speedtest.apptest.master.ui.devices.AppListAdapter
import speedtest.apptest.master.vip.R

/**
 * Inflates its layout into itself during construction, so the synthetic view fields can be used as
 * soon as the object exists.
 */
class ResultView(context: Context) : ConstraintLayout(context) {

    /**
     * These hold the last values passed to showResult, and refreshApps reads them again.
     */
    var dVal : Long = 0;
    var uVal : Long = 0;
    var pingVal : Int = 0;
    var type = "";

    var maxU : Long = 0;
    var maxD : Long = 0;

    /**
     * This list is cleared and filled in place by refreshApps rather than replaced.
     */
    var apps : ArrayList<AppInfo>? = ArrayList<AppInfo>();
    var adapter : AppListAdapter? = null;

    lateinit var wifiManager : WifiManager;

    init {
        initViews();
    }

    private fun initViews() {
        // Passing this as the parent attaches the inflated children directly under this
        // ConstraintLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_result_test, this);
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        val p = resources.getDimensionPixelSize(R.dimen.padding_content);
        setPadding(p, p, p, p);
        adapter = AppListAdapter(0, context);
        appList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        appList.adapter = adapter;
        ping.mUnit = "ms";
        download.mUnit = "Kbps";
        upload.mUnit = "Kbps";
        checkHistory.setOnClickListener {
            context.startActivity(Intent(context, ReportActivity::class.java));
        }
        wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager;
        // The click handlers cast context to BaseActivity, so this view must be hosted by that
        // activity or the cast throws on click.
        reStart.setOnClickListener {
            HostActivity.start(context);
            (context as BaseActivity).logAnalyticsEvent("EVENT_START_TEST_NETWORK", "testResult_restart");
        }

        backTo.setOnClickListener {
            HostActivity.start(context, false);
            (context as BaseActivity).logAnalyticsEvent("EVENT_BACK_START", "");
        }
        selectApp.setOnClickListener {
            context.startActivity(Intent(context, AddAppActivity::class.java));
            (context as BaseActivity).logAnalyticsEvent("SELECT_APP", "");
        }
    }

    fun showResult(type : String, ping: Int, uploadVal: Long, downloadVal: Long, uploadMax : Long, downloadMax : Long) {
        this.pingVal = ping;
        this.uVal = uploadVal;
        this.dVal = downloadVal;
        this.maxD = downloadMax;
        this.maxU = uploadMax;
        // A ping of 0 fails the first test, and because it is under 200 it gets the very_good
        // colour. For example, 120 is awesome and 450 is poor.
        if(ping < 150 && ping != 0) {
            this.ping.setColor(this.context.resources.getColor(R.color.awesome));
        }else if(ping < 200) {
            this.ping.setColor(this.context.resources.getColor(R.color.very_good));
        }else if(ping < 400) {
            this.ping.setColor(this.context.resources.getColor(R.color.ok));
        }else {
            this.ping.setColor(this.context.resources.getColor(R.color.poor));
        }

        // Integer division drops the remainder, so 1500 shows as "1" with unit "s". Exactly 1000
        // stays "1000" ms.
        if(pingVal > 1000) {
            this.ping.setUnit("s");
            this.ping.setValue((ping / 1000).toString());
        }else {
            this.ping.setUnit("ms");
            this.ping.setValue(ping.toString());
        }

        // The arc shows the share of the maximum measured speed.
        if (maxD > 0) {
            // The Long arithmetic divides before toFloat, so a dVal of 500 against a maxD of 1000
            // gives 180 degrees, and any fraction of a degree is dropped.
            download.endDegree = (360 * dVal / maxD).toFloat();
        } else {
            download.endDegree = 0f;
        }

        // Dividing by 1024.0f makes the value a Float, so the thresholds and %.2f formatting keep
        // fractions. For example, 3,145,728 gives 3072, which is coloured very_good and shown as
        // "3.00" Mbps.
        var downloadKb = dVal / 1024.0f;
        if(downloadKb > 4000) {
            download.setColor(this.context.resources.getColor(R.color.awesome));
        }else if(downloadKb > 2000) {
            download.setColor(this.context.resources.getColor(R.color.very_good));
        }else if(downloadKb > 1000) {
            download.setColor(this.context.resources.getColor(R.color.ok));
        }else {
            download.setColor(this.context.resources.getColor(R.color.poor));
        }

        if(downloadKb > 1024) {
            download.setUnit("Mbps");
            download.setValue(String.format("%.2f", (downloadKb/1024)));
        }else {
            download.setUnit("Kbps");
            download.setValue(String.format("%.2f", downloadKb));
        }

        // Upload uses the same colour thresholds and the same Kbps/Mbps switch as download.
        var uploadKb = uVal / 1024.0f;

        if (maxU > 0) {
            upload.endDegree = (360 * uVal / maxU).toFloat();
        } else {
            upload.endDegree = 0f;
        }

        if(uploadKb > 4000) {
            upload.setColor(this.context.resources.getColor(R.color.awesome));
        }else if(uploadKb > 2000) {
            upload.setColor(this.context.resources.getColor(R.color.very_good));
        }else if(uploadKb > 1000) {
            upload.setColor(this.context.resources.getColor(R.color.ok));
        }else {
            upload.setColor(this.context.resources.getColor(R.color.poor));
        }

        if(uploadKb > 1024) {
            upload.setUnit("Mbps");
            upload.setValue(String.format("%.2f", (uploadKb/1024)));
        }else {
            upload.setUnit("Kbps");
            upload.setValue(String.format("%.2f", uploadKb));
        }

        if(wifiManager == null) {
            wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager;
        }

        titleBar.text = type;
        // The match ignores case, so "WiFi" or "wifi-5G" gets the wifi icon and any other type
        // gets the mobile one.
        if(type.startsWith("wifi", true)) {
            titleBar.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.wifi, 0, 0, 0);
        }else {
            titleBar.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.mobile, 0, 0, 0);
        }

        // This keeps the adapter's per-app results in step with the values just stored.
        refreshApps();
    }

    fun refreshApps() {
        // Selected app keys resolved against the stored app configuration.
        val appList = AppConfig.getAppList(context);
        val appMap = AppConfig.loadAppConfig(context);
        apps?.clear();
        for(app in appList) {
            // Both !! throw when a stored key is null or missing from the configuration map, so
            // every selected key must be present there.
            apps?.add(appMap[app!!]!!);
        }
        Log.e("tag", apps.toString());
        if (apps != null) {
            adapter?.setApps(apps!!);
        }
        // Results are pushed even when no apps are listed, and notifyDataSetChanged then redraws
        // every row.
        adapter?.setResults(pingVal, dVal, uVal);
        adapter?.notifyDataSetChanged();
    }
}
