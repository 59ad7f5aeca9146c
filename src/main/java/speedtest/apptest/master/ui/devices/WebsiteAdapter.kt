/*
 * Shows website names from the websites string array as tappable TextViews and passes the tapped
 * name to an optional listener. Each row is a TextView built in code. On every bind the row is
 * sized, styled and given an internet icon, and its click listener is replaced with one for the
 * current row's name.
 */
package speedtest.apptest.master.ui.devices

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import speedtest.apptest.master.vip.R

/**
 * Website adapter
 */
class WebsiteAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var mContext: Context

    private lateinit var mData: Array<String>

    /**
     * When null, clicks on rows do nothing.
     */
    var listener: OnWebsiteClickListener? = null

    init {
        mContext = context
        // The names are read once here, and getItemCount is the length of this array.
        mData = context.getResources().getStringArray(R.array.websites)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // No layout is inflated; the same TextView is passed to the holder as both its text view
        // and its item view.
        val textView = TextView(mContext)
        return WebsiteViewHolder(textView, textView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val textView = holder.itemView as TextView

        // Styling is applied on each bind rather than at creation, so a recycled view is fully set
        // up again.
        textView.setGravity(Gravity.CENTER_HORIZONTAL)
        textView.setMaxEms(20)
        textView.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.dp_60))
        textView.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dp_60))
        textView.setTextColor(mContext.getResources().getColor(R.color.black))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        textView.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelSize(R.dimen.dp_7))
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.internet, 0, 0)
        textView.setText(mData[position])

        // The listener captures this bind's position, and a later bind replaces it, so a recycled
        // view reports the website it currently shows.
        textView.setOnClickListener {
            listener?.onWebsiteClick(mData[position])
        }
    }

    /**
     * Website view holder.
     */
    internal class WebsiteViewHolder(private val textView: TextView, itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * Listener for clicks on a website item.
     */
    interface OnWebsiteClickListener {

        /**
         * On website click.
         *
         * @param website the website
         */
        fun onWebsiteClick(website: String)
    }
}
