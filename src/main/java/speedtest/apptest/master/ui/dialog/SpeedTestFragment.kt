/*
 * Runs a network speed test screen. A SpeedTester listener receives numbered progress messages,
 * and dispatchEvent turns them into StartTestView animations and stored ping, upload and download
 * figures. When the test completes, the pager is unlocked, a dialog is shown, and a ScoreRecord
 * built from those figures is handed to SpeedTester.execute. The scroll container is then switched
 * to a ResultView showing the same figures. switchView chooses which of the two views built in
 * initViews fills the container, and the result view always shows whatever values the latest
 * messages left in the fields.
 */
package speedtest.apptest.master.ui.dialog

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import speedtest.apptest.master.AppResources.ViewIds
import speedtest.apptest.master.model.ScoreRecord
import speedtest.apptest.master.data.NetworkChecker
import speedtest.apptest.master.data.SpeedTester
import speedtest.apptest.master.db.Repositories
import speedtest.apptest.master.ui.act.AdActivity
import speedtest.apptest.master.ui.act.HostActivity
import speedtest.apptest.master.ui.result.ResultView
import speedtest.apptest.master.ui.result.StartTestView
import speedtest.apptest.master.vip.R

class SpeedTestFragment: Fragment(), SpeedTester.TestListener {

    var speedView: StartTestView? = null
    private var resultView: ResultView? = null
    var ping:Int = 0
    var downloadSpeed:Long = 0
    var uploadSpeed:Long = 0
    private var downloadMax:Long = 0
    private var uploadMax:Long = 0
    var networkName ="";

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_speed_test,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {

        speedView = StartTestView(context)
        speedView!!.setProgressListener(this)
        resultView = ResultView(context)

        view!!.findViewById<FrameLayout>(ViewIds.scrollContainer).addView(speedView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Maps each progress code to a UI step; codes not listed do nothing. Codes 100 and 101 lock
     * the pager and capture the network name, which is later stored with the result. Code 104
     * requires param to be a plain integer, and 107 and 109 pass live speed text straight to the
     * view.
     */
    private fun dispatchEvent(tp: Int, param: String) {

        when (tp) {
            100, 101 -> {
                (activity as HostActivity).lockPager()
                networkName = NetworkChecker.networkName(context!!)
                speedView?.showTestingLayout()
            }

            103 -> speedView?.startPingAnimation()

            104 -> {
                ping = param.toInt()
                speedView?.showPingResult(param)
            }
            105 -> speedView?.startUploadAnimation()

            106 -> {
                // Codes 106 and 110 carry a "(speed, max)" pair. For example, "(1200, 3400)" sets
                // the speed to 1200 and the max to 3400; text without such a pair leaves both at
                // 0.
                val ls = parseRange(param)
                uploadSpeed = ls[0]
                uploadMax = ls[1]
                speedView?.showUploadResult(uploadSpeed)
            }

            107 -> speedView?.updateSpeed(param)

            108 -> speedView?.startDownloadAnimation()

            109 -> speedView?.updateSpeed(param)

            110 -> {
                val ls = parseRange(param)
                downloadSpeed = ls[0]
                downloadMax = ls[1]
                speedView?.showDownloadResult(downloadSpeed)
            }

            111 -> speedView?.reset()
        }
    }

    override fun onMessage(tp: Int, value: String) {
        dispatchEvent(tp, value)
    }

    override fun onError(e: Throwable) {
        speedView?.showNetworkError()
        // The error can arrive after the fragment has left its activity.
        (activity as? HostActivity)?.unlockPager()
    }

    override fun onFinished() {
        speedView?.reset()
    }


    /**
     * Position 0 shows the test view, and any other position shows the results. The container is
     * cleared first because a view already attached to a parent cannot be added again.
     */
    fun switchView(position: Int) {
        if (position == 0) {
            view?.findViewById<FrameLayout>(ViewIds.scrollContainer)?.removeAllViews()
            view?.findViewById<FrameLayout>(ViewIds.scrollContainer)?.addView(
                speedView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        } else {

            view!!.findViewById<FrameLayout>(ViewIds.scrollContainer).removeAllViews()
            // The result view is filled before it is attached, using the figures stored by
            // dispatchEvent.
            resultView?.showResult(
                networkName,
                ping,
                uploadSpeed,
                downloadSpeed,
                uploadMax,
                downloadMax
            )
            view!!.findViewById<FrameLayout>(ViewIds.scrollContainer).addView(
                resultView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }



    /**
     * Does nothing once the fragment is detached. Any exception inside the block is swallowed, so
     * a failing step skips the steps after it, including the switch to the result view.
     */
    override fun onComplete() {
        if(activity != null) {
            try {
                (activity as HostActivity).unlockPager()
                speedView?.resetToIdle()
                AdActivity.showDialog(
                    activity!!,
                    "Network speed test is complete",
                    "Congratulations!"
                )
                // The lambda reads the fragment fields when it runs, not when it is queued, so it
                // stores the values they hold at that moment.
                SpeedTester.execute(Runnable {
                    Repositories.recordRepository.insert(
                        ScoreRecord(
                            id = 0,
                            netType = this.networkName,
                            download = this.downloadSpeed,
                            upload = this.uploadSpeed,
                            ping = this.ping.toLong(),
                            time = System.currentTimeMillis()
                        )
                    )
                })
                switchView(1)
            }catch (ex: Exception){

            }
        }
    }

    /**
     * Takes the first "(digits, digits)" group in value, allowing spaces after the comma. Returns
     * [0, 0] when there is no match.
     */
    fun parseRange(value :String): Array<Long> {
        var ls = arrayOf(0L,0L)
        val regex = "\\(([0-9]*),\\s*([0-9]*)\\)".toRegex()
        val results = regex.find(value)
        if(results !=null){
            if(results.groupValues.size == 3){
                ls[0] = results.groupValues[1].toLong()
                ls[1] = results.groupValues[2].toLong()
            }
        }
        return ls
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
