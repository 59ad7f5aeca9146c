/*
 * Lists signal levels in a RecyclerView, one row per element of level, each row showing a 1-based
 * position and the value in dBm. createSignalHolder inflates the row and attaches a click listener
 * that shows a toast. bindSignal fills the two text views that the holder looks up once in its
 * init block.
 */
package speedtest.apptest.master.ui.devices

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import speedtest.apptest.master.vip.R

/**
 * signal adapter
 */
class SignalAdapter(context: Context, val level: List<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSignalHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindSignal(holder as SignalViewHolder, position)
    }

    override fun getItemCount(): Int {
        return level?.size ?: 0
    }

    /**
     * Create signal view holder.
     *
     * @param parent   the view group
     * @param viewType the view type
     * @return the signal view holder
     */
    fun createSignalHolder(parent: ViewGroup, viewType: Int): SignalViewHolder {
        // Inflates against parent without attaching, so the layout params of the row are built for
        // the RecyclerView.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_signal, parent, false)
        val holder = SignalViewHolder(itemView);

        // The position is read when the click happens, not when the listener is set, so it follows
        // rows that have moved.
        holder.getRootView().setOnClickListener { v ->
            val pos = holder.getAdapterPosition()
            // Position and level are joined with no separator, e.g. position 2 with level -70
            // shows "you clicked 2-70".
            Toast.makeText(v.context, "you clicked " + pos + level.get(pos), Toast.LENGTH_SHORT)
                .show()
        };

        return holder
    }

    /**
     * Signal view holder.
     */
    class SignalViewHolder(signalView: View) :
        RecyclerView.ViewHolder(signalView) {

        /**
         * Looked up once in init, so later binds do not search the view tree again.
         */
        private val idText: TextView
        private val levelText: TextView

        private val signalView: View

        init {
            this.signalView = signalView
            this.idText = signalView.findViewById(R.id.item_signal_id)
            this.levelText = signalView.findViewById(R.id.item_signal_level)
        }

        fun getRootView(): View {
            return signalView;
        }

        fun getIdText(): TextView {
            return idText
        }

        fun getLevelText(): TextView {
            return levelText
        }
    }

    /**
     * Bind signal to the specific position.
     *
     * @param holder   the signal view holder
     * @param position the specific position
     */
    fun bindSignal(holder: SignalViewHolder, position: Int) {
        // Positions are shown 1-based, e.g. position 0 shows Pos 1.
        holder.getIdText().setText("Pos " + (position + 1))

        // The element's text gets .0 dBm appended, e.g. -70 is shown as -70.0 dBm.
        holder.getLevelText().setText(level.get(position).toString() + ".0 dBm")
    }
}
