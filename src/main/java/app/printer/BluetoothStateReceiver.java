/*
 * Forwards Bluetooth adapter power changes and device bond changes to a BluetoothPrinter, and logs
 * each one through BluetoothPrinter.LOG. Adapter states go to notifyAdapterState, except
 * STATE_OFF, which is only logged. Bond states and pairing requests go to onBondStateChanged.
 * Other actions are ignored.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.syrovia.printer.BluetoothPrinter;

/**
 * 接收蓝牙状态改变消息的广播接收器
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {
  public BluetoothPrinter printer;

  public BluetoothStateReceiver(BluetoothPrinter printer) {
    this.printer = printer;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
      // A missing extra yields -1, which matches no case, so nothing is logged or forwarded.
      int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

      switch (state) {
        // Off is logged but not passed to the printer, unlike the other three adapter states.
        case BluetoothAdapter.STATE_OFF: {
          BluetoothPrinter.LOG.info("BluetoothAdapter.STATE_OFF");
          break;
        }
        case BluetoothAdapter.STATE_TURNING_OFF: {
          BluetoothPrinter.LOG.info("BluetoothAdapter.STATE_TURNING_OFF");
          printer.notifyAdapterState(state);
          break;
        }
        case BluetoothAdapter.STATE_ON: {
          BluetoothPrinter.LOG.info("BluetoothAdapter.STATE_ON");
          printer.notifyAdapterState(state);
          break;
        }
        case BluetoothAdapter.STATE_TURNING_ON: {
          BluetoothPrinter.LOG.info("BluetoothAdapter.STATE_TURNING_ON");
          printer.notifyAdapterState(state);
          break;
        }
      }
    } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
      // The device is used for logging through toString and is passed along with the state.
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // As with adapter states, -1 or an unlisted bond value falls through with no action.
      int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

      switch (state) {
        case BluetoothDevice.BOND_NONE: {
          BluetoothPrinter.LOG.info("BluetoothDevice.BOND_NONE " + device.toString());
          printer.onBondStateChanged(device, state);
          break;
        }
        case BluetoothDevice.BOND_BONDING: {
          BluetoothPrinter.LOG.info("BluetoothDevice.BOND_BONDING " + device.toString());
          printer.onBondStateChanged(device, state);
          break;
        }
        case BluetoothDevice.BOND_BONDED: {
          BluetoothPrinter.LOG.info("BluetoothDevice.BOND_BONDED " + device.toString());
          printer.onBondStateChanged(device, state);
          break;
        }
      }
    } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      BluetoothPrinter.LOG.info("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());

      // A pairing request reuses the bond callback with 10000 as the state. This value differs
      // from the three bond constants forwarded above.
      printer.onBondStateChanged(device, 10000);
    }
  }
}
