/*
 * Shows Bluetooth devices in a RecyclerView and reports taps back through one callback supplied by
 * the owner. Each row shows the device name. Tapping the row reports ITEM, and tapping the delete
 * label reports DELETE; that label is shown only for bonded devices. setDevices replaces the whole
 * backing list and redraws every row.
 */
package com.melbebex.jxcapp.jxc.main.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_bluetooth_list.view.*

class BluetoothDevicesAdapter(val context: Context, var list: ArrayList<BluetoothDevice> = arrayListOf(), val click: BluetoothResponser) : RecyclerView.Adapter<BluetoothDevicesAdapter.ViewHolder>() {
    override fun getItemCount(): Int = list.size

    // Listeners are set again on every bind, so a recycled row always reports the device at its
    // current position, not one it showed before.
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        with(viewHolder.itemView) {
            val device = list[position]
            bluetooth_name_text.text = device.name
            // Only paired devices can be removed
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                delete_text.visibility = View.VISIBLE
            } else {
                delete_text.visibility = View.GONE
            }
            delete_text.clickWithTrigger {
                click(device, BlueType.DELETE)
            }
            root_layout.clickWithTrigger {
                click(device, BlueType.ITEM)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_bluetooth_list, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Keeps the caller's list itself rather than a copy, so later edits to that list show only
    // after another notify call.
    fun setDevices(data: ArrayList<BluetoothDevice>) {
        list = data
        notifyDataSetChanged()
    }

    // Tells the callback which part of a row was tapped.
    enum class BlueType {
        DELETE, ITEM
    }
}

/**
 * Callback the adapter's owner supplies; it receives the tapped device and whether the row or its
 * delete label was tapped.
 */
typealias BluetoothResponser = (bluetoothDevice: BluetoothDevice, type: BluetoothDevicesAdapter.BlueType) -> Unit
