/*
 * Drives a BLE printer link through a message-driven state machine. connect posts the GATT connect
 * to the main handler, and the states then step through link-up, service discovery, descriptor
 * writes, MTU negotiation and an idle connected state; writes and RSSI polling branch off from
 * that idle state. GattCallback receives Android's callbacks off the state machine's thread and
 * wraps each one in a task. Each task checks again that its gatt is current before it raises an
 * event. Outgoing data is cut into chunkSize pieces and written without response, one piece per
 * timer tick, and one more buffer can queue behind the active write. device, gatt and receiver are
 * swapped under the object's monitor because callback threads read them.
 */
package bluetooth.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.ui.MainHandler;

import com.syrovia.common.AppEnv;
import com.syrovia.common.ArrayHelper;
import com.syrovia.common.HexHelper;
import com.syrovia.common.Logger;
import com.syrovia.common.StateMachine;
import com.syrovia.common.TextHelper;
import com.syrovia.data.DataPackage;
import com.syrovia.printer.IDzPrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public abstract class BluetoothBlePrinter extends StateMachine {
	public final Context context;
	public static final Logger logger = Logger.get("Printer.BluetoothBLE");
	/**
	 * Standard Client Characteristic Configuration descriptor UUID; handleDescriptors queues these
	 * descriptors ahead of all others.
	 */
	public static UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/**
	 * MTU sizes that handleMtu requests in turn, indexed by counter; each refusal or timeout moves
	 * on to the next smaller size.
	 */
	public static int[] mtuSizes = {153, 63, 23};
	public BluetoothDevice device;
	public BluetoothGatt gatt;
	public BluetoothGattCharacteristic writeCharacteristic;
	public List<BluetoothGattCharacteristic> characteristics;
	/**
	 * Buffer being written now; while it is non-null, writeBytes queues into pendingData instead
	 * of starting a new write. writeOffset and writeRemaining move by one chunk per acknowledged
	 * write.
	 */
	public byte[] writeData;
	/**
	 * Bytes per chunk, reset to 20 by ConnectResultTask. It also sets timing: with 20, the wait
	 * for a write acknowledgement is 20*3+2000 = 2060 ms and the gap between chunks is 4 ms.
	 */
	public int chunkSize = 20;
	public int writeOffset;
	public int writeRemaining;
	/**
	 * Holds at most one queued buffer, stored by reference and not copied. writeBytes rejects a
	 * second one while this is set.
	 */
	public byte[] pendingData;
	public int pendingOffset;
	public int pendingLength;
	/**
	 * Non-null only in the connected state; hasReceiver uses it to allow writes and RSSI requests.
	 */
	public PackageReader receiver;
	/**
	 * Descriptors still to be written, consumed from the front, one per completed or failed write.
	 */
	public List<BluetoothGattDescriptor> descriptors;

	public BluetoothBlePrinter(Context context) {
		super("DzPrinter.BluetoothBLE");
		this.context = (context == null ? AppEnv.getContext() : context);
		// Entering the disconnected state calls disconnectGatt, which does nothing while gatt is
		// null.
		transitionTo(16777216);
	}

	/**
	 * Returns the characteristics of vendor services and null for standard ones or empty ones. For
	 * example "00001800-0000-1000-8000-00805F9B34FB" starts with "0000" and ends with the
	 * Bluetooth base suffix, so it is skipped.
	 */
	public static List<BluetoothGattCharacteristic> getCustomCharacteristics(BluetoothGattService service) {
		String str = TextHelper.toUpperCase(service.getUuid().toString());
		if ((str.startsWith("0000")) && (str.endsWith("-0000-1000-8000-00805F9B34FB"))) {
			return null;
		}
		// Also skips any UUID whose characters four to eight read FFC0.
		if ("FFC0".equals(TextHelper.substring(str, 4, 8))) {
			return null;
		}
		if (str.length() <= 4) {
			// This is a string comparison, so "1800" up to "2AFF" inclusive is a lexicographic
			// range of short forms.
			if ((str.compareTo("1800") >= 0) && (str.compareTo("2AFF") <= 0)) {
				return null;
			}
			if ("FFC0".equals(str)) {
				return null;
			}
		}
		List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
		// An empty list becomes null so callers test only for null.
		if ((characteristics == null) || (characteristics.size() <= 0)) {
			characteristics = null;
		}
		return characteristics;
	}

	public abstract void onPrinterState(BluetoothDevice device, IDzPrinter.PrinterState state);

	public abstract void onDataReceived(DataPackage dataPackage);

	public abstract void onMessage(String message);

	public abstract void onWriteResult(boolean success);

	public abstract void onRssi(int rssi);

	/**
	 * Chunk writer. Each timer expiry writes one chunk and moves to the acknowledgement wait, and
	 * that wait re-enters this state for the next chunk. For example, 50 bytes with chunkSize 20
	 * go out as 20, 20 and 10. When nothing remains, a pending buffer is swapped in; otherwise the
	 * write finishes successfully.
	 */
	private int handleWriteMessage(int what) {
		switch (what) {
			case 2130706675: // timer expired: send the next chunk
				if (writeRemaining <= 0) {
					if (pendingData != null) {
						writeData = pendingData;
						writeOffset = pendingOffset;
						writeRemaining = pendingLength;
						pendingData = null;
						if (logger.isInfoEnabled()) {
							logger.info("BluetoothBLE.write(" + writeRemaining + ") for pending data");
						}
						// Re-arms this state's timer so the swapped-in buffer starts 1 ms later.
						startTimer(1L);
					} else {
						onWriteFinished(true);
					}
				} else {
					boolean success = false;
					try {
						int count = Math.min(writeRemaining, chunkSize);
						byte[] chunk = null;
						// The chunk is clipped to the end of writeData. With offset 40, count 20
						// and length 50, the chunk is 10 bytes, but the offset still advances by
						// count.
						if (writeData != null && writeOffset >= 0 && writeOffset + count >= 0
								&& writeOffset < writeOffset + count && writeOffset < writeData.length) {
							chunk = new byte[Math.min(writeOffset + count, writeData.length) - writeOffset];
							ArrayHelper.copy(chunk, 0, writeData, writeOffset, Math.min(writeOffset + count, writeData.length));
						}
						if (logger.isDebugEnabled()) {
							logger.debug("mBluetoothGatt.writeCharacteristic() count = " + count);
						}
						// Write type 1 is WRITE_TYPE_NO_RESPONSE.
						writeCharacteristic.setWriteType(1);
						if ((writeCharacteristic.setValue(chunk)) && (gatt.writeCharacteristic(writeCharacteristic))) {
							success = true;
							writeOffset += count;
							writeRemaining -= count;
							// The next chunk waits for onCharacteristicWrite, or for the wait
							// state's timeout.
							transitionTo(538968576);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					if (!success) {
						onWriteFinished(false);
					}
				}
				return 1;
			case 2130706673: // state entered
				// The first chunk goes out at once when the state is entered.
				startTimer(0L);
				return 0;
			case 2130706674: // state left
				stopTimer();
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Returns true only when the connect was posted; the outcome arrives later through state
	 * changes and onPrinterState. reset and disconnectGatt drop any earlier session first.
	 */
	public final boolean connect(String address) {
		boolean success = false;
		if (TextUtils.isEmpty(address)) {
			success = false;
		} else if (!AppEnv.isBluetoothEnabled()) {
			success = false;
		} else {
			reset();
			disconnectGatt();
			try {
				BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
				if (device != null) {
					transitionTo(269484032);
					// connectGatt runs on the main handler; device and gatt are stored afterwards
					// by ConnectResultTask.
					MainHandler.getMainHandler().post(new ConnectTask(this, device));
					success = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public final boolean setRssiMonitoring(boolean enable) {
		boolean success = false;
		if (!hasReceiver()) {
			success = false;
		} else {
			// Message 514 with arg 1 starts RSSI polling and with arg 0 stops it. The result is
			// whether the state machine handled the message.
			success = sendMessage(514, enable ? 1 : 0, null) != 0;
		}
		return success;
	}

	/**
	 * Waits up to 10 s for newState 2 (STATE_CONNECTED), after which it returns to disconnected.
	 * Other newState values are consumed without a change; a drop to state 0 is handled in
	 * ConnectionStateTask.
	 */
	public final int handleConnectState(int what, int state) {
		switch (what) {
			case 1: // connection state changed
				if (state == 2) {
					if (Build.VERSION.SDK_INT >= 21) {
						try {
							// Priority 1 is CONNECTION_PRIORITY_HIGH, available from API 21. A
							// failure here is logged and does not stop service discovery.
							gatt.requestConnectionPriority(1);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					try {
						if (gatt.discoverServices()) {
							transitionTo(270532608);
							return 1;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					transitionTo(16777216);
				}
				return 1;
			case 2130706675: // timer expired
				transitionTo(16777216);
				return 1;
			case 2130706673: // state entered
				startTimer(10000L);
				return 0;
			case 2130706674: // state left
				stopTimer();
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Clearing writeData lets writeBytes start a new write. The state then returns to idle, and
	 * leaving the write state also drops pendingData.
	 */
	public final void onWriteFinished(boolean success) {
		writeData = null;
		if (success) {
			logger.info("BluetoothBLE.writeFinished() success.");
		} else {
			logger.warn("BluetoothBLE.writeFinished() failed.");
		}
		onWriteResult(success);
		transitionTo(537919744);
	}

	/**
	 * Reports Connected2 on entry and allows 10 s for discovery. Only status 0 together with a
	 * usable write characteristic moves on to the descriptor writes; any other outcome
	 * disconnects.
	 */
	public final int handleServices(int what, int status) {
		switch (what) {
			case 2: // services discovered
				try {
					if (status == 0) {
						if (selectCharacteristics(gatt.getServices())) {
							transitionTo(271581184);
							return 1;
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				transitionTo(16777216);
				return 1;
			case 2130706675: // timer expired
				transitionTo(16777216);
				return 1;
			case 2130706673: // state entered
				onPrinterState(device, IDzPrinter.PrinterState.Connected2);
				startTimer(10000L);
				return 0;
			case 2130706674: // state left
				stopTimer();
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * RSSI polling loop. It first reads 10 ms after entry, then 300 ms after each reply; if a read
	 * cannot start, it retries after 3000 ms.
	 */
	public final int handleRssi(int what, int status, Object obj) {
		switch (what) {
			case 5: // remote RSSI read
				if ((status == 0) && ((obj instanceof Integer))) {
					int rssi = ((Integer) obj).intValue();
					// Zero and positive readings are dropped; only negative dBm values reach
					// onRssi.
					if (rssi < 0) {
						onRssi(rssi);
					}
				}
				startTimer(300L);
				return 1;
			case 2130706675: // timer expired
				try {
					if (gatt.readRemoteRssi()) {
						return 1;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				startTimer(3000L);
				return 1;
			case 514: // RSSI monitoring request
				// A stop request (arg 0) returns to idle.
				if (status == 0) {
					transitionTo(537919744);
				}
				return 0;
			case 2130706673: // state entered
				startTimer(10L);
				return 0;
			case 2130706674: // state left
				stopTimer();
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Writes ENABLE_NOTIFICATION_VALUE to each queued descriptor, one at a time. Each completion
	 * event takes the next descriptor whatever its status. A failed write drops that descriptor
	 * and tries the next after 10 ms.
	 */
	public final int handleDescriptors(int what) {
		switch (what) {
			case 3: // descriptor written
			case 2130706676: // delay timer expired
				if ((descriptors != null) && (!descriptors.isEmpty())) {
					BluetoothGattDescriptor descriptor = descriptors.get(0);
					descriptors.remove(0);
					try {
						if ((descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) && (gatt.writeDescriptor(descriptor))) {
							// A fresh 3 s timeout covers each write; if it expires,
							// handleDescriptors disconnects.
							startTimer(3000L);
							return 1;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					startDelayTimer(10L);
				} else {
					// Once the queue is empty, the MTU negotiation runs on API 21 and up; older
					// versions go straight to idle.
					transitionTo(((Build.VERSION.SDK_INT >= 21) ? 1 : 0) != 0 ? 272629760 : 537919744);
				}
				return 1;
			case 2130706675: // timer expired
				transitionTo(16777216);
				return 1;
			case 2130706673: { // state entered
				// client configuration descriptors are written first, the other descriptors afterwards
				List<BluetoothGattDescriptor> descriptors = new ArrayList();
				this.descriptors = new ArrayList();
				// Example: characteristic A has a CCC descriptor a1 and a descriptor x, and B has
				// only b1. The queue becomes [a1, x, b1].
				for (BluetoothGattCharacteristic characteristic : this.characteristics) {
					List<BluetoothGattDescriptor> current = characteristic.getDescriptors();
					BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
					if (descriptor != null) {
						this.descriptors.add(descriptor);
						descriptors.addAll(current);
						descriptors.remove(descriptor);
					} else {
						descriptors.addAll(current);
					}
				}
				this.descriptors.addAll(descriptors);
				startTimer(3000L);
				// The delay timer sends the first write 10 ms after entry, while the 3 s timer
				// covers it.
				startDelayTimer(10L);
				return 0;
			}
			case 2130706674: // state left
				descriptors = null;
				stopTimer();
				stopDelayTimer();
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * counter indexes mtuSizes. A success (event 4 with status 0) goes to idle. A refusal or
	 * timeout increments counter and retries after 1 ms, so the sizes run 153, 63, 23, and then
	 * idle once counter reaches 3. Because of short-circuit evaluation, counter is not incremented
	 * on a success.
	 */
	public final int handleMtu(int what, int status) {
		switch (what) {
			case 4: // MTU result
			case 2130706675: // timer expired
				if ((what == 4) && (status == 0) || (++counter >= mtuSizes.length)) {
					transitionTo(537919744);
				} else {
					startDelayTimer(1L);
				}
				return 1;
			case 2130706676: // delay timer expired
				try {
					if (gatt.requestMtu(mtuSizes[counter])) {
						startTimer(3000L);
						return 1;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// If requestMtu returns false or throws, negotiation stops and the link goes idle
				// at the current MTU.
				transitionTo(537919744);
				return 1;
			case 2130706673: { // state entered
				boolean support = Build.VERSION.SDK_INT >= 23;
				if ((support) && (TextHelper.equalsIgnoreCase(Build.MANUFACTURER, "LeMobile"))) {
					support = false;
				}
				// API below 23, or this manufacturer, skips 153 and starts at 63.
				counter = (!support ? 1 : 0);
				startDelayTimer(1L);
				return 0;
			}
			case 2130706674: // state left
				stopTimer();
				stopDelayTimer();
				return 0;
			default:
				return 0;
		}
	}

	public final int handleConnected(int what, Object obj) {
		switch (what) {
			case 258: // received bytes
				// obj is the raw notification bytes; the receiver builds packages from them.
				receiver.feed((byte[]) obj);
				return 1;
			case 2130706673: // state entered
				// receiver is set and cleared under the lock because hasReceiver reads it from
				// other threads.
				synchronized (this) {
					receiver = new PrinterCallbackForwarder(this);
				}
				onPrinterState(device, IDzPrinter.PrinterState.Connected);
				return 0;
			case 2130706674: // state left
				synchronized (this) {
					receiver = null;
				}
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Compares identity, so callbacks from a gatt that disconnectGatt has already detached are
	 * ignored.
	 */
	public final boolean isCurrentGatt(BluetoothGatt gatt) {
		boolean isCurrent = false;
		synchronized (this) {
			isCurrent = (gatt == this.gatt);
		}
		return isCurrent;
	}

	/**
	 * Picks the write characteristic in two passes over the vendor services. The first pass looks
	 * for one characteristic with both NOTIFY (0x10) and WRITE_NO_RESPONSE (0x4) whose
	 * notifications can be enabled. The second pass, only if the first found none, takes a
	 * service's first writable characteristic once any notifying characteristic in that service
	 * has notifications enabled. It then collects every notifying characteristic for
	 * handleDescriptors.
	 */
	public final boolean selectCharacteristics(List<BluetoothGattService> services) {
		boolean success = false;
		if ((services != null) && (services.size() > 0) && (gatt != null)) {
			Object chs = services.iterator();
			while ((((Iterator) chs).hasNext()) && (writeCharacteristic == null)) {
				BluetoothGattService service = (BluetoothGattService) ((Iterator) chs).next();
				List<BluetoothGattCharacteristic> characteristics = getCustomCharacteristics(service);
				if (characteristics != null) {
					Iterator iterator = characteristics.iterator();
					while (iterator.hasNext()) {
						BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) iterator.next();
						if (((characteristic.getProperties() & 0x10) != 0) && ((characteristic.getProperties() & 0x4) != 0)) {
							try {
								if (gatt.setCharacteristicNotification(characteristic, true)) {
									writeCharacteristic = characteristic;
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			chs = services.iterator();
			Iterator iterator1;
			while ((((Iterator) chs).hasNext()) && (writeCharacteristic == null)) {
				BluetoothGattService service = (BluetoothGattService) ((Iterator) chs).next();
				List<BluetoothGattCharacteristic> characteristics = getCustomCharacteristics(service);
				if (characteristics != null) {
					BluetoothGattCharacteristic characteristic = null;
					iterator1 = characteristics.iterator();
					while (iterator1.hasNext()) {
						BluetoothGattCharacteristic next = (BluetoothGattCharacteristic) iterator1.next();
						if ((next.getProperties() & 0x4) != 0) {
							characteristic = next;
							break;
						}
					}
					if (characteristic != null) {
						iterator1 = characteristics.iterator();
						while (iterator1.hasNext()) {
							BluetoothGattCharacteristic next = (BluetoothGattCharacteristic) iterator1.next();
							if ((next.getProperties() & 0x10) != 0) {
								try {
									if (gatt.setCharacteristicNotification(next, true)) {
										writeCharacteristic = characteristic;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			if (writeCharacteristic == null) {
				success = false;
			} else {
				characteristics = new ArrayList();
				// The write characteristic goes first in the list if it notifies itself; identity
				// comparison keeps it from being added twice.
				if ((writeCharacteristic.getProperties() & 0x10) != 0) {
					characteristics.add(writeCharacteristic);
				}
				Object iterator3 = services.iterator();
				while (((Iterator) iterator3).hasNext()) {
					BluetoothGattService service = (BluetoothGattService) ((Iterator) iterator3).next();
					List<BluetoothGattCharacteristic> serviceCharacteristics = getCustomCharacteristics(service);
					if (serviceCharacteristics != null) {
						Iterator iterator2 = serviceCharacteristics.iterator();
						while (iterator2.hasNext()) {
							BluetoothGattCharacteristic chr = (BluetoothGattCharacteristic) iterator2.next();
							if ((chr != writeCharacteristic) && ((chr.getProperties() & 0x10) != 0)) {
								characteristics.add(chr);
							}
						}
					}
				}
				// Succeeds only with a write characteristic and at least one notifying
				// characteristic.
				success = !characteristics.isEmpty();
			}
		}
		return success;
	}

	public final boolean hasReceiver() {
		boolean hasReceiver = false;
		synchronized (this) {
			hasReceiver = receiver != null;
		}
		return hasReceiver;
	}

	/**
	 * Fields are cleared under the lock before the close is posted, so late callbacks from the old
	 * gatt fail isCurrentGatt. CloseGattTask then closes it on the main handler and reports
	 * Disconnected through NotifyDisconnectedTask.
	 */
	public final void disconnectGatt() {
		BluetoothGatt gatt = this.gatt;
		if (gatt != null) {
			BluetoothDevice device = this.device;
			synchronized (this) {
				this.device = null;
				this.gatt = null;
				writeCharacteristic = null;
				characteristics = null;
			}
			MainHandler.getMainHandler().post(new CloseGattTask(this, gatt, device));
		}
	}

	public final void sendRequest(PackageReader.ChunkSource source) {
		// receiver exists only in the connected state.
		receiver.setSource(source);
	}

	/**
	 * Has three outcomes: it starts a write, queues behind the active one, or rejects. It rejects
	 * when length exceeds data.length, when not connected, or when a buffer is already pending.
	 * The array is kept by reference, so the caller must not change it until the write is done.
	 */
	public final boolean writeBytes(byte[] data, int offset, int length) {
		// data is sent starting at the offset argument
		boolean success = false;
		if ((data != null) && (length > 0)) {
			if (length > data.length) {
				success = false;
			} else if (!hasReceiver()) {
				success = false;
			} else if (writeData != null) {
				if (pendingData != null) {
					success = false;
				} else {
					pendingData = data;
					pendingOffset = offset;
					pendingLength = length;
					if (logger.isInfoEnabled()) {
						logger.info("BluetoothBLE.write(" + length + ") is pending successfully");
					}
					success = true;
				}
			} else {
				writeData = data;
				writeOffset = offset;
				writeRemaining = length;
				// Message 513 moves idle to the chunk writer. If no state handles it, writeData is
				// cleared so a later call can try again.
				if (sendMessage(513, 0, null) == 0) {
					writeData = null;
					success = false;
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("BluetoothBLE.write(" + length + ") is submitted successfully");
					}
					success = true;
				}
			}
		}
		return success;
	}

	// Dispatches a message to the handler of the given state.
	@Override
	public final int handleMessage(int state, int what, int arg, Object obj) {
		switch (state) {
			case 16777216: // disconnected
				// Entering disconnected releases any gatt.
				if (what == 2130706673) {
					disconnectGatt();
				}
				return 0;
			case 268435456:
				switch (what) {
					case 2130706673: // state entered
						onPrinterState(device, IDzPrinter.PrinterState.Connecting);
						// A 10 s guard; when it expires, the state returns to disconnected.
						startGuardTimer(10000L);
						break;
					case 2130706674: // state left
						stopGuardTimer();
						break;
					case 2130706678: // guard timer expired
						transitionTo(16777216);
						return 1;
					default:
						break;
				}
				return 0;
			case 269484032:
				return handleConnectState(what, arg);
			case 270532608:
				return handleServices(what, arg);
			case 271581184:
				return handleDescriptors(what);
			case 272629760:
				return handleMtu(what, arg);
			case 536870912:
				return handleConnected(what, obj);
			case 537919488:
				// Idle: 513 starts the chunk writer. 514 with a nonzero arg starts RSSI polling,
				// and 514 with 0 is consumed with no change.
				if (what != 513) {
					if (what != 514) {
						return 0;
					}
					if (arg != 0) {
						transitionTo(537920512);
					}
					return 1;
				}
				transitionTo(538968320);
				return 1;
			case 537920512:
				return handleRssi(what, arg, obj);
			case 538968064:
				switch (what) {
					case 257: // characteristic written
						// Any nonzero GATT write status ends the whole write as failed.
						if (writeData != null && arg != 0) {
							onWriteFinished(false);
						}
						return 1;
					case 2130706673: // state entered
						if (logger.isDebugEnabled()) {
							logger.debug(new StringBuilder("mBluetoothGatt.writeCharacteristic() start ").append(writeRemaining)
									.append(writeRemaining >= 2 ? ", command " + HexHelper.toHex(writeData[writeOffset + 1], false) : "").toString());
						}
						// The whole-write guard grows 3 ms per remaining byte on top of 3000; for
						// example 1000 bytes get 6000 ms before the write fails.
						startGuardTimer(writeRemaining * 3 + 3000);
						break;
					case 2130706674: // state left
						if (logger.isDebugEnabled()) {
							logger.debug("mBluetoothGatt.writeCharacteristic() finished.");
						}
						// Leaving the write state also drops the queued buffer, so a failed write
						// discards pending data too.
						pendingData = null;
						writeData = null;
						stopGuardTimer();
						break;
					case 2130706678: // guard timer expired
						onWriteFinished(false);
						return 1;
					default:
						break;
				}
				return 0;
			case 538968320:
				return handleWriteMessage(what);
			case 538968576:
				if (what != 257) {
					switch (what) {
						case 2130706673: // state entered
							// If no acknowledgement arrives in chunkSize*3+2000 ms, the timer goes
							// back to the writer and sends the next chunk anyway.
							startTimer(chunkSize * 3 + 2000);
							break;
						case 2130706674: // state left
							stopTimer();
							break;
						case 2130706675: // timer expired
							transitionTo(538968320);
							return 1;
						default:
							break;
					}
					return 0;
				}
				// After a successful acknowledgement, the next chunk follows 4 ms later for
				// chunkSize up to 20 and 2 ms later for larger chunks.
				if (writeData != null && arg == 0) {
					startTimer(chunkSize <= 20 ? 4L : 2L);
				}
				return 0;
			default:
				return 0;
		}
	}

	/**
	 * Each override ignores callbacks from a gatt that is not current and posts a task to the
	 * printer's queue. Each task checks again there, because the gatt can change before it runs.
	 */
	public final class GattCallback extends BluetoothGattCallback {
		// the printer this callback reports to
		final BluetoothBlePrinter owner = BluetoothBlePrinter.this;

		@Override
		public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			if (isCurrentGatt(gatt)) {
				byte[] data = characteristic.getValue();
				// Empty notifications are dropped before any task is posted.
				if ((data != null) && (data.length > 0)) {
					if (logger.isVerboseEnabled()) {
						logger.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + data.length + ")");
					}
					post(new GattWriteTask(this, gatt, data));
				}
			}
		}

		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			if (isCurrentGatt(gatt)) {
				if (logger.isVerboseEnabled()) {
					logger.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");
				}
				post(new CharacteristicWriteTask(this, gatt, status));
			}
		}

		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			if (isCurrentGatt(gatt)) {
				if (logger.isDebugEnabled()) {
					logger.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");
				}
				post(new ConnectionStateTask(this, gatt, status, newState));
			}
		}

		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			if (isCurrentGatt(gatt)) {
				if (logger.isDebugEnabled()) {
					logger.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");
				}
				post(new DescriptorWriteTask(this, gatt, status));
			}
		}

		@Override
		public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
			if (isCurrentGatt(gatt)) {
				if (logger.isDebugEnabled()) {
					logger.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");
				}
				post(new ReadRssiTask(this, gatt, status, rssi));
			}
		}

		@Override
		public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			if (isCurrentGatt(gatt)) {
				if (logger.isDebugEnabled()) {
					logger.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
				}
				post(new ServicesDiscoveredTask(this, gatt, status));
			}
		}
	}
}
