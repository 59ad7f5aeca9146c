/*
 * Shows discovered network devices as rows with a name, IP, MAC, brand and type icon. Tapping a
 * row opens that device's detail through WifiFragment. When a device still has type -1, binding
 * guesses a type from its name and stores it in the shared DeviceInfo object, and the icon is then
 * chosen from the stored type. The click handler casts the context to FragmentActivity.
 */
package speedtest.apptest.master.ui.devices

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import speedtest.apptest.master.model.DeviceInfo
import speedtest.apptest.master.ui.dialog.WifiFragment
import speedtest.apptest.master.vip.R

class WifiListAdapter(context: Context, list: MutableList<DeviceInfo>) : RecyclerView.Adapter<WifiListAdapter.WifiViewHolder>() {

    /**
     * Holds the caller's list object itself, so the owner's changes appear once it notifies the
     * adapter.
     */
    val items: MutableList<DeviceInfo>
    val context: Context

    init {
        this.items = list
        this.context = context
    }

    /**
     * Child views are looked up once when the holder is created, so binding only sets their
     * content.
     */
    class WifiViewHolder(wifiView: View) : RecyclerView.ViewHolder(wifiView) {
        val rootView: View = wifiView
        val deviceNameView = itemView.findViewById<TextView>(R.id.tv_deviceName)
        val ipView = itemView.findViewById<TextView>(R.id.tv_ip)
        val macView = itemView.findViewById<TextView>(R.id.tv_mac)
        val brandView = itemView.findViewById<TextView>(R.id.tv_brand)
        val iconView = itemView.findViewById<ImageView>(R.id.image_item)

    }

    override fun getItemCount(): Int {
        return items.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WifiViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_wifilist, parent, false)
        val viewHolder = WifiViewHolder(inflate)
        // The listener is attached once per holder and reads adapterPosition at click time, so a
        // recycled holder opens the device it currently shows.
        viewHolder.rootView.setOnClickListener {
            val position = viewHolder.adapterPosition
            // A row that is being removed or rebound has no position.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val host = items[position]
            // The cast throws ClassCastException if the adapter was built with a context that is
            // not a FragmentActivity.
            WifiFragment.showDeviceDetail(host, context as FragmentActivity)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: WifiViewHolder, position: Int) {
        val item = items.get(position)

        holder.deviceNameView.setText(item.name)

        val name = item.name
        // With a null name the type is left as it was, so a -1 stays -1.
        if (name != null) {
            // A type of -1 is derived from the device name
            if (item.type == -1) {
                // The first matching test wins, and its result is stored back in the DeviceInfo,
                // so later binds of the same item skip this chain.
                if (name.contains("iphone", ignoreCase = true)) {
                    item.type = DeviceInfo.DeviceType.iPhone()
                } else {
                    if (name.contains("pc", ignoreCase = true)) {
                        item.type = DeviceInfo.DeviceType.pc()
                    } else {
                        if (name.contains("windows", ignoreCase = true)) {
                            item.type = DeviceInfo.DeviceType.pc()
                        } else {
                            if (name.contains("linux", ignoreCase = true)) {
                                item.type = DeviceInfo.DeviceType.pc()
                            } else {
                                if (name.contains("mac os", ignoreCase = true)) {
                                    item.type = DeviceInfo.DeviceType.pc()
                                } else {
                                    // From here on the tests are case-sensitive, so "Office
                                    // Printer" does not match "printer" and "My iPad" does not
                                    // match "ipad". Both fall through to androidPhone.
                                    if (name.contains("printer")) {
                                        item.type = DeviceInfo.DeviceType.printer()
                                    } else {
                                        if (name.contains("router")) {
                                            item.type = DeviceInfo.DeviceType.router()
                                        } else {
                                            if (name.contains("ipad")) {
                                                item.type = DeviceInfo.DeviceType.iPad()
                                            } else {
                                                // A named device that matches none of the tests
                                                // becomes an Android phone.
                                                item.type = DeviceInfo.DeviceType.androidPhone()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // Routers and the gateway share the router icon. Every other value, including -1 and
        // iPad, gets the Android phone icon.
        when (item.type) {
            DeviceInfo.DeviceType.iPhone() -> holder.iconView.setImageResource(R.mipmap.iphone)
            DeviceInfo.DeviceType.pc() -> holder.iconView.setImageResource(R.mipmap.pc)
            DeviceInfo.DeviceType.printer() -> holder.iconView.setImageResource(R.mipmap.printer)
            DeviceInfo.DeviceType.router() -> holder.iconView.setImageResource(R.mipmap.router)
            DeviceInfo.DeviceType.gatewayType() -> holder.iconView.setImageResource(R.mipmap.router)
            else -> {
                holder.iconView.setImageResource(R.mipmap.android_phone)
            }
        }

        holder.ipView.setText(item.ip)
        holder.macView.setText(item.mac)
        holder.brandView.setText(item.brand)
    }

}
