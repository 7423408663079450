/*
 * Listens for Bluetooth broadcasts and closes the printer link through JCPrinterManager when that
 * link can no longer work. Found, connect, disconnect-request, discovery and bond events are
 * matched but left empty, so they change nothing.
 */
package com.melbebex.android.jxc.common.printer

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BluetoothStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // A broadcast without an action is dropped. Only an ACL disconnect of the connected printer
        // or the adapter turning off reach JCPrinterManager.disconnect().
        when (intent.action ?: return) {


            BluetoothDevice.ACTION_FOUND -> {

            }

            BluetoothDevice.ACTION_ACL_CONNECTED -> {

            }

            BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED -> {

            }

            BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                // A disconnect with no device extra still disconnects the printer; only an event
                // for a different address is skipped.
                if (device != null && device.address != JCPrinterManager.getAddress()) return
                JCPrinterManager.disconnect()
            }

            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {


            }

            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {

            }
            BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // A missing EXTRA_STATE reads as 0, which is not STATE_OFF, so it is ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                when (state) {
                    BluetoothAdapter.STATE_OFF -> {
                        JCPrinterManager.disconnect()
                    }

                }
            }
        }
    }
}
