/*
 * Runs the speed-test screen: the start button checks the connection type, asks for confirmation
 * on mobile data, and then passes the progress listener and timeouts to SpeedTester. Nothing
 * starts unless a progress listener has been set first. The phase methods keep the shared mode
 * field and the dashboard mode in step: ping 0, download 1, upload 2. Idle sets mode 3 and the
 * dashboard to -1, while the testing layout sets the dashboard to 3. Each show...Result method
 * stops its phase's animation and swaps the placeholder for the formatted number.
 */
package speedtest.apptest.master.ui.result

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import com.wang.avi.AVLoadingIndicatorView
import com.wang.avi.indicators.BallPulseIndicator
import speedtest.apptest.master.AppResources.ViewIds
import speedtest.apptest.master.data.NetworkChecker
import speedtest.apptest.master.data.SpeedTester
import speedtest.apptest.master.ui.act.BaseActivity
import speedtest.apptest.master.ui.act.HostActivity
import speedtest.apptest.master.ui.act.ReportActivity
import speedtest.apptest.master.ui.dialog.GenericDialogFragment
import speedtest.apptest.master.vip.R
import speedtest.apptest.master.widget.DashBoardTestSpeed

class StartTestView @JvmOverloads constructor(context: Context) : ConstraintLayout(context) {

    /**
     * A single animation shared by the ping, download and upload placeholders; it is loaded in
     * initViews, so it is ready once construction finishes.
     */
    lateinit var mAnimation: Animation
    /**
     * startSpeedTest does nothing while this is null.
     */
    var mProgressListener: SpeedTester.TestListener? = null
    /**
     * Created on the first mobile-data warning and reused after that; confirming starts the test
     * and cancelling does nothing.
     */
    var mActionListener: GenericDialogFragment.DialogButtonListener? = null
    /**
     * Values: 0 for ping, 1 for download, 2 for upload and 3 for idle.
     */
    var mode: Int = 0

    /**
     * These defaults are replaced each time a test starts.
     */
    var upTimeout: Long = 10
    var downTimeout: Long = 10
    var searchTimeout: Long = 10


    init{
        initViews()
    }

    fun setProgressListener(listener: SpeedTester.TestListener){
        mProgressListener = listener
    }

    private fun initViews(){
        // The same padding is applied on all four sides.
        setPadding(resources.getDimensionPixelSize(R.dimen.padding_content), resources.getDimensionPixelSize(R.dimen.padding_content),resources.getDimensionPixelSize(R.dimen.padding_content),resources.getDimensionPixelSize(R.dimen.padding_content))
        LayoutInflater.from(context).inflate(R.layout.layout_start_test, this)
        mAnimation = AnimationUtils.loadAnimation(context, R.anim.ping)

        val loadingView = findViewById<AVLoadingIndicatorView>(ViewIds.progressBar)
        loadingView.setIndicator(BallPulseIndicator())

        // Besides starting, the click logs an analytics event; the cast throws ClassCastException
        // if the context is not a BaseActivity.
        findViewById<TextView>(ViewIds.startTest).setOnClickListener {
            startTestWithCheck()
            (context as BaseActivity).logAnalyticsEvent("EVENT_START_TEST_NETWORK", "startView")
        }
        // The hint opens the report screen; it is hidden while testing and shown again by
        // resetToIdle.
        findViewById<TextView>(ViewIds.progressHint).setOnClickListener {
            val i = Intent(context, ReportActivity::class.java)
            context.startActivity(i)
        }
    }

    fun startTestWithCheck() {
        val networkType = NetworkChecker.checkNetwork(context)
        // -1 shows a toast, 0 starts at once and 1 asks first; any other value does nothing.
        when (networkType) {
            -1 -> {
                Toast.makeText(context, "No connection to internet !", Toast.LENGTH_LONG).show()
            }
            0 -> {
                startSpeedTest()
            }
            1 -> {
                // The cast to HostActivity provides the supportFragmentManager used to show the
                // dialog.
                val context = context as HostActivity
                if(mActionListener == null) {
                    mActionListener = object : GenericDialogFragment.DialogButtonListener {
                        override fun onConfirm() {
                            startSpeedTest()
                        }

                        override fun onCancel() {
                        }
                    }
                }
                val dialog = GenericDialogFragment()
                dialog.title = "Warning: you are using mobile traffic!"
                dialog.buttonMode = 2
                dialog.iconType = 0
                dialog.hint = "The operation will consume lots of internet traffic.\nDo you wanna to continue?"
                dialog.listener = mActionListener
                dialog.show(context.supportFragmentManager, "TAG")
            }
        }
    }

    fun startSpeedTest(){
        val progressListener = mProgressListener
        if(progressListener != null){
            val startButton = findViewById<TextView>(ViewIds.startTest)
            // Disabling the button blocks a second start while one is running; resetToIdle enables
            // it again.
            startButton.isEnabled = false

            // The timeouts are stored as strings with "60" as the default; a non-numeric stored
            // value makes toLong throw NumberFormatException.
            upTimeout = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_upload_timout), "60").toLong()
            downTimeout = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_download_timeout), "60").toLong()
            // This overwrites the field's initial 10 on every start.
            searchTimeout = 30_000
            SpeedTester.startSpeedTest(context, progressListener, searchTimeout, upTimeout, downTimeout)
        }
    }

    fun showNetworkError(){
        Toast.makeText(context, "Network exception, do you have connected with internet?", Toast.LENGTH_SHORT).show()
        // Returning to idle re-enables the start button so the user can retry.
        resetToIdle()
    }

    fun resetToIdle() {
        mode = 3;
        // Only this lookup uses a safe call; the others assume their views exist in the inflated
        // layout.
        findViewById<TextView>(ViewIds.startTest)?.isEnabled = true
        findViewById<AVLoadingIndicatorView>(ViewIds.progressBar).hide()
        //NORMAL VIEWS
        findViewById<TextView>(ViewIds.pingV).clearAnimation()
        findViewById<TextView>(ViewIds.uploadV).clearAnimation()
        findViewById<TextView>(ViewIds.downloadV).clearAnimation()
        findViewById<TextView>(ViewIds.progressHint).visibility = VISIBLE
        findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setMode(-1)
    }

    /**
     * Hides the result numbers, shows the placeholders with their backgrounds, hides the report
     * hint and shows the loading indicator.
     */
    fun showTestingLayout(){
        findViewById<TextView>(ViewIds.pingN).visibility = INVISIBLE
        findViewById<TextView>(ViewIds.uploadN).visibility = INVISIBLE
        findViewById<TextView>(ViewIds.downloadN).visibility = INVISIBLE
        //NORMAL VIEWS
        findViewById<TextView>(ViewIds.pingV).visibility = VISIBLE
        findViewById<TextView>(ViewIds.downloadV).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.uploadV).visibility = VISIBLE

        findViewById<TextView>(ViewIds.pingV).setBackgroundResource(R.mipmap.ping_l)
        findViewById<TextView>(ViewIds.uploadV).setBackgroundResource(R.mipmap.upload_d)
        findViewById<TextView>(ViewIds.downloadV).setBackgroundResource(R.mipmap.download_d)

        //PROGRESS BAR VIEWS
        findViewById<AVLoadingIndicatorView>(ViewIds.progressBar).visibility = VISIBLE
        findViewById<TextView>(ViewIds.progressHint).visibility = GONE
        findViewById<AVLoadingIndicatorView>(ViewIds.progressBar).show()
        findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setMode(3)
    }

    fun startPingAnimation() {
        mode = 0
            findViewById<TextView>(ViewIds.pingV).startAnimation(mAnimation)
            findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setMode(0)
    }

    fun startDownloadAnimation() {
            findViewById<TextView>(ViewIds.downloadV).startAnimation(mAnimation)
            mode = 1
            findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setMode(1)
    }

    fun startUploadAnimation(){
            // The animation object is shared, so it is cancelled on the download view before being
            // started on the upload view.
            mAnimation.cancel()
            findViewById<TextView>(ViewIds.uploadV).startAnimation(mAnimation)
            mode = 2
           findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setMode(2)
    }

    fun updateSpeed(value: String){
        // The value must be a whole number; "12.5" throws NumberFormatException.
        val intV = value.toLong()
        findViewById<DashBoardTestSpeed>(ViewIds.dashboardView).setVelocity(intV)
    }

    fun showPingResult(value: String) {
        findViewById<TextView>(ViewIds.pingV).clearAnimation()
            findViewById<TextView>(ViewIds.pingV).visibility = INVISIBLE
            findViewById<TextView>(ViewIds.pingN).visibility = VISIBLE
            // The value is shown as given with " ms" appended, for example "42 ms".
            findViewById<TextView>(ViewIds.pingN).text = "$value ms"
    }

    fun showDownloadResult(value: Long){
        findViewById<TextView>(ViewIds.downloadV).clearAnimation()
            findViewById<TextView>(ViewIds.downloadV).visibility = INVISIBLE
            findViewById<TextView>(ViewIds.downloadN).visibility = VISIBLE
            findViewById<TextView>(ViewIds.downloadN).text = formatSpeed(value)
    }

    fun showUploadResult(value: Long){
        findViewById<TextView>(ViewIds.uploadV).clearAnimation()
            findViewById<TextView>(ViewIds.uploadV).visibility = INVISIBLE
            findViewById<TextView>(ViewIds.uploadN).visibility = VISIBLE
            findViewById<TextView>(ViewIds.uploadN).text = formatSpeed(value)
    }

    /**
     * Delegates to resetToIdle.
     */
    fun reset(){
        resetToIdle()
    }

    private fun formatSpeed(speed: Long) : String{
        // Only values strictly above 1,048,576 use Mbps, so exactly 1,048,576 gives "1024.0 Kbps".
        // speed / 1024 is integer division before the float step: 1,600,000 / 1024 = 1562, and
        // 1562 / 1024f ≈ 1.525, which prints as "1.5 Mbps". String.format uses the default locale,
        // so the decimal separator can be a comma.
        return if(speed > 1024 * 1024){
            String.format("%.1f", speed / 1024 / 1024f) + " Mbps"
        }else{
            String.format("%.1f", speed / 1024f) + " Kbps";
        }
    }
}
