/*
 * Lets the user pick up to six apps to test. It loads every configured app, puts the saved
 * selection into the tiles and the rest into a four-column grid, and moves an app from one side to
 * the other when it is tapped. Each move updates the lists, then refreshTiles and the grid
 * adapter, so both views follow the lists. The test button saves the tile list through AppConfig,
 * opens HostActivity and logs the chosen apps.
 */
package speedtest.apptest.master.ui.act

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import speedtest.apptest.master.AppResources
import speedtest.apptest.master.model.AppInfo
import speedtest.apptest.master.data.AppConfig
import speedtest.apptest.master.vip.R

/**
 * tileApps fills the six tiles at the top, and gridApps is the pool shown in the grid. An
 * app moves between the two lists and is never in both.
 */
class AddAppActivity : BaseActivity() {
    val tileApps = ArrayList<String>()
    val gridApps = ArrayList<String>()
    private val appInfoMap = HashMap<String, AppInfo>()
    lateinit var adapter: AppAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_add_app)
        setupViews()
    }

    private fun setupViews() {
        setSupportActionBar(findViewById(AppResources.ViewIds.toolBar))
        findViewById<Toolbar>(AppResources.ViewIds.toolBar).setNavigationOnClickListener { finish() }
        adapter = AppAdapter()
        // The pool starts as every configured key, and the saved selection is then subtracted from
        // it, which keeps an app out of both lists. A saved name that is not a config key still
        // stays in tileApps.
        val loadAppConfig: HashMap<String, AppInfo> = AppConfig.loadAppConfig(this);
        appInfoMap.clear()
        appInfoMap.putAll(loadAppConfig)
        gridApps.addAll(loadAppConfig.keys)
        val appList = AppConfig.getAppList(this)
        tileApps.clear()
        tileApps.addAll(appList)
        gridApps.removeAll(tileApps)

        findViewById<RecyclerView>(AppResources.ViewIds.appList).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(AppResources.ViewIds.appList).adapter = adapter
        findViewById<RecyclerView>(AppResources.ViewIds.appList).addItemDecoration(SpaceItemDecoration(30))

        findViewById<TextView>(AppResources.ViewIds.testApp).setOnClickListener {
            AppConfig.setAppList(this@AddAppActivity, tileApps)
            HostActivity.start(this)
            // The selection is logged as one comma-joined string, so tiles a and b are logged as
            // "a,b".
            logAnalyticsEvent("EVENT_TEST_APP", tileApps.joinToString(","))
        }

        refreshTiles()
    }

    /**
     * Stacks the icon over a white circle and gives the result a dp_50 square bound.
     * setCompoundDrawables needs that bound because, unlike the WithIntrinsicBounds variant, it
     * draws with the bounds already set on the drawable.
     */
    fun createIconDrawable(iconResId: Int): Drawable {
        val layers = arrayOf(
                resources.getDrawable(R.drawable.white_circle),
                resources.getDrawable(iconResId)
        )
        val layerDrawable = LayerDrawable(layers)
        layerDrawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.dp_50),
                resources.getDimensionPixelSize(R.dimen.dp_50))
        return layerDrawable
    }

    fun refreshTiles() {
        // There are exactly six tiles, with ids "image1" to "image6" resolved by name. Slot i
        // shows tileApps[i], and the remaining slots are cleared. The ?. calls skip any tile
        // whose id does not resolve.
        for (i in 0 until 6) {
            val tvId: Int = AppConfig.getIdResId("image" + (i + 1), this)
            val textView = findViewById<TextView>(tvId)
            if (i < tileApps.size) {
                val app = tileApps[i]

                textView?.text = AppConfig.capitalize(app)

                // Icon resource names use underscores in place of spaces, so an app key "a b"
                // looks up "a_b".
                val iconResId = AppConfig.getAppIconResId(app.replace(" ", "_"), this)
                textView?.setCompoundDrawables(null, createIconDrawable(iconResId), null, null)
                // Removing a tile appends its app to the end of the grid and refreshes, so later
                // tiles shift left. With four tiles, tapping the second moves the third and fourth
                // into slots two and three and leaves slot four empty.
                textView?.setOnClickListener {
                    tileApps.remove(app)
                    gridApps.add(app)
                    adapter.notifyDataSetChanged()
                    refreshTiles()
                }
            } else {
                val emptyIconDrawable = resources.getDrawable(R.drawable.shape_circle_white_empty)
                emptyIconDrawable.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.dp_50),
                        resources.getDimensionPixelSize(R.dimen.dp_50))
                textView?.text = ""
                textView?.setCompoundDrawablesWithIntrinsicBounds(null, emptyIconDrawable, null, null)
                // Dropping the listener keeps an emptied slot from still removing the app it
                // showed before.
                textView?.setOnClickListener(null)

            }
        }
    }

    inner class AppAdapter : RecyclerView.Adapter<AppViewHolder>() {
        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val key = gridApps[position]

            holder.bind(key)
            // The listener captures key at bind time. notifyDataSetChanged after each move rebinds
            // every row, so the captured key matches the row's current position.
            holder.itemView.setOnClickListener {
                // Once all six tiles are filled, a grid tap does nothing.
                if (tileApps.size < 6) {
                    gridApps.remove(key)
                    tileApps.add(key)
                    refreshTiles()
                    notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val inflate = View.inflate(this@AddAppActivity, R.layout.item_grid_app, null)
            return AppViewHolder(inflate)
        }

        override fun getItemCount(): Int {
            return gridApps.size
        }
    }

    inner class AppViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bind(key: String) {
            itemView.findViewById<TextView>(AppResources.ViewIds.appName).text = AppConfig.capitalize(key)
            itemView.findViewById<ImageView>(AppResources.ViewIds.icon).setImageResource(AppConfig.getAppIconResId(key.replace(" ", "_"), itemView.context))
        }
    }

    class SpaceItemDecoration(
            private val mSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State?
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = mSpace
            outRect.right = mSpace
            outRect.bottom = mSpace
            // mSpace is in pixels and goes on the left, right and bottom of every item. Only
            // adapter position 0 also gets it on top, so in the four-column grid positions 1 to 3
            // have no top offset.
            if (parent.getChildAdapterPosition(view) == 0) outRect.top = mSpace
        }
    }
}
