/*
 * Shows a list of Bluetooth devices in a RecyclerView, one row per device with its name, and
 * passes each tap to the caller's click lambda with a BlueType. A tap on the delete label sends
 * DELETE and a tap on the row sends ITEM. The delete label shows only for bonded devices.
 * setDevices replaces the whole backing list and redraws every row.
 */
package com.melbebex.android.jxc.main.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_bluetooth_list.view.*

class BluetoothDevicesAdapter(private val context: Context,
                              private var list: ArrayList<BluetoothDevice> = arrayListOf(),
                              private val click: (BluetoothDevice, BlueType) -> Unit) :
    RecyclerView.Adapter<BluetoothDevicesAdapter.BluetoothDeviceViewHolder>() {
    class BluetoothDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onBindViewHolder(holder: BluetoothDeviceViewHolder, position: Int) {
        with(holder.itemView) {
            // The position is valid because the list changes only through setDevices, which calls
            // notifyDataSetChanged, so getItemCount and this index stay in step.
            val device = list[position]
            tv_bluetooth_device_name.text = device.name
            // Both branches set visibility because row views are recycled; without the GONE
            // branch, a row reused from a bonded device would keep its delete label.
            when (device.bondState) {
                BluetoothDevice.BOND_BONDED -> {
                    delete_text.visibility = View.VISIBLE
                }
                else -> {
                    delete_text.visibility = View.GONE
                }
            }

            // Listeners are set again on every bind so that the captured device matches the row's
            // current position and not the device it showed before.
            delete_text.clickWithTrigger {
                click.invoke(device, BlueType.DELETE)
            }

            root_layout.clickWithTrigger {
                click.invoke(device, BlueType.ITEM)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BluetoothDeviceViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth_list, parent, false)
        return BluetoothDeviceViewHolder(view)
    }

    // Keeps the caller's list object itself, not a copy, so later changes to it appear only after
    // another notify call.
    fun setDevices(data: ArrayList<BluetoothDevice>) {
        this.list = data
        notifyDataSetChanged()
    }

    enum class BlueType {
        DELETE, ITEM
    }
}
