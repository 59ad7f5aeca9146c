/*
 * Shows the saved speed test records in a swipeable list and exports their table to an Excel file.
 * onCreate builds the views, asks for storage permission, then loads all records from
 * Repositories.recordRepository on SpeedTester and posts them through a main-thread Handler into
 * ReportAdapter. The records list read there is the one the swipe delete later edits by adapter
 * position, so the list, the adapter and the stored rows are changed together. Export runs through
 * SQLiteToExcel, and its listener disables the toolbar and shows a progress container until the
 * export completes or fails.
 */
package speedtest.apptest.master.ui.act

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.ajts.androidmads.library.SQLiteToExcel
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.model.ScoreRecord
import speedtest.apptest.master.data.SpeedTester
import speedtest.apptest.master.db.Repositories
import speedtest.apptest.master.ui.devices.ReportAdapter
import speedtest.apptest.master.vip.R

class ReportActivity : BaseActivity() {


    /**
     * Null until the background load assigns it; the swipe delete removes entries from this same
     * list by adapter position.
     */
    private var records: MutableList<ScoreRecord>? = null
    /**
     * Created in setupRecyclerView, which runs before the load is started, so the posted update
     * finds it set.
     */
    private var adapter: ReportAdapter? = null

    /**
     * Held strongly for as long as the screen lives, so the loaded records are always posted.
     */
    private var handler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_report)
        initViews()
    }


    /**
     * export the speed test records table to an excel file
     */

    private fun exportToExcel() {
        // Written into the app's external files "doc" directory; the same name is shown again in
        // the success dialog.
        val docName = "SpeedTest.xls"
        val absolutePath = getExternalFilesDir("doc").absolutePath

        // Reads the database file named here and writes its output under absolutePath.
        val sqliteToExcel = SQLiteToExcel(this, "EX.SPEEDTEST.db", absolutePath)

        // The table name is passed with backticks around it. The callbacks work as a pair: the
        // toolbar is disabled and progress shown at start, and both are undone on either
        // completion or error.
        sqliteToExcel.exportSingleTable("`TBSpeedRecord`", docName, object : SQLiteToExcel.ExportListener {
            override fun onStart() {
                findViewById<Toolbar>(AppResources.ViewIds.toolBar).isEnabled = false
                findViewById<LinearLayout>(AppResources.ViewIds.progressContainer).visibility = View.VISIBLE

            }

            override fun onCompleted(filePath: String) {

                // The shown path is built from absolutePath and docName, not from the filePath
                // argument.
                AdActivity.showDialog(this@ReportActivity, "Excel doc has been exported on the $absolutePath/$docName", "Congratulations!")
                findViewById<Toolbar>(AppResources.ViewIds.toolBar).isEnabled = true
                findViewById<LinearLayout>(AppResources.ViewIds.progressContainer).visibility = View.GONE

            }

            override fun onError(e: Exception) {
                // Shows e.cause, or the exception itself when it has no cause.
                Toast.makeText(this@ReportActivity, "Export error:${e.cause ?: e}", Toast.LENGTH_LONG).show()
                findViewById<Toolbar>(AppResources.ViewIds.toolBar).isEnabled = true
                findViewById<LinearLayout>(AppResources.ViewIds.progressContainer).visibility = View.GONE

            }
        })

    }



    /**
     * init the export button and the toolbar
     * init recyclerView and load the records
     */
    private fun initViews() {
        // request external storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Only write permission is checked; if it is missing, read and write are requested
            // together with request code 1. Below API 23 nothing is requested at runtime.
            val res = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (res != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1)
            }
        }

        // The analytics event is logged with empty content on each tap once exportToExcel returns,
        // whichever listener callback fires.
        findViewById<ImageView>(AppResources.ViewIds.export).setOnClickListener {
            exportToExcel()
            logAnalyticsEvent("EXPORT2CSV", "")
        }
        // Created here on the UI thread, so posted work runs there; it must exist before
        // SpeedTester.execute below, since the background task posts through it.
        handler = Handler()
        setSupportActionBar(findViewById(AppResources.ViewIds.toolBar))
        findViewById<Toolbar>(AppResources.ViewIds.toolBar).setNavigationOnClickListener {
            finish()
        }
        setupRecyclerView()
        // The load runs off the UI thread, and only the adapter update is posted back, because
        // views may be touched only on the main thread.
        SpeedTester.execute {
            this@ReportActivity.records = Repositories.recordRepository.all
            handler?.post {
                adapter?.setReports(records)
                adapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * init recyclerview
     */
    fun setupRecyclerView() {
        // Only the right-hand swipe menu gets an item, a single delete button; viewType is not
        // used, so every row gets the same menu.
        val swipeMenuCreator = SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
            val deleteItem = SwipeMenuItem(getApplicationContext())
            deleteItem.text = getString(R.string.DELETE)
            deleteItem.setTextColor(resources.getColor(R.color.white))
            // Width is 200, and the MATCH_PARENT height makes the button as tall as the row.
            deleteItem.width = 200
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteItem.setBackgroundColorResource(R.color.RED)
            swipeRightMenu.addMenuItem(deleteItem)
        }
        findViewById<SwipeMenuRecyclerView>(AppResources.ViewIds.reportList).setSwipeMenuCreator(swipeMenuCreator)
        // The menu is closed first, then the row at its adapter position is removed from records,
        // its id is deleted from the repository, and the adapter is told of that one removal. For
        // example, swiping the third row removes index 2 and calls notifyItemRemoved(2).
        val mItemClickListener = SwipeMenuItemClickListener { bridge ->
            bridge.closeMenu()
            val pos = bridge.adapterPosition
            val removed = records!!.removeAt(pos)
            Repositories.recordRepository.delete(removed.id)
            adapter!!.notifyItemRemoved(pos)
        }
        findViewById<SwipeMenuRecyclerView>(AppResources.ViewIds.reportList).setSwipeMenuItemClickListener(mItemClickListener)
        findViewById<SwipeMenuRecyclerView>(AppResources.ViewIds.reportList).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeMenuRecyclerView>(AppResources.ViewIds.reportList).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ReportAdapter()
        findViewById<SwipeMenuRecyclerView>(AppResources.ViewIds.reportList).adapter = adapter
    }
}
