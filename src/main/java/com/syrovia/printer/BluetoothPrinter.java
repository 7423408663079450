/*
 * Runs a Bluetooth label printer from a single message thread. Public calls such as connect, print
 * and disconnect check isRunning and post a message. onHandleMessage passes each message to the
 * main state machine, whose states are handled in onMainState and its helper methods. A second
 * bond machine, handled by dispatchBondState, turns the adapter on, pairs devices and scans for
 * them, and reports results back to the main machine as message 5242880. Replies that reach
 * handlePackage fill mPendingParams and status fields and are posted again as messages, so
 * protocol answers enter the same machine. Fields shared with callers are guarded by lock.
 * Messages a state cannot serve yet are copied into mPendingMessages and replayed later.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.CommonUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HexNumber;
import com.syrovia.common.Logger;
import com.syrovia.common.MessageThread;
import com.syrovia.common.PermissionHelper;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.SyncObject;
import com.syrovia.data.CommandPackage;
import com.syrovia.data.DataPackage;
import com.syrovia.data.ParamsFactory;

import link.BleConnection;
import link.Connection;
import link.StreamConnection;
import app.printer.BitmapProvider;
import app.printer.BluetoothStateReceiver;
import app.printer.PrintDataProvider;
import app.printer.PrintSettingsBuilder;
import app.printer.PrinterCallbackProxy;
import app.printer.PrinterMessageHandler;
import app.printer.PrinterStreamListener;
import app.printer.ResourceIds;
import app.printer.StaticPrinterCallbackProxy;
import printing.WakeLockReleaser;
import app.ui.PermissionActivity;
import util.ContextHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both the printer interface and its extended callback, so each callback override logs
 * and then forwards to the registered listener. Every public request is checked against isRunning
 * and turned into a message; the work happens later on the message thread, so return values only
 * say whether the request was queued.
 */
public class BluetoothPrinter extends MessageThread implements IDzPrinterEx, IDzPrinterEx.Callback {
    /**
     * Created lazily by getInstance under the class lock, and cleared by quit only when it still
     * points at the object being quit.
     */
    public static BluetoothPrinter sInstance;
    public static final Logger LOG = Logger.getLogger("Bluetooth.Printer");
    /**
     * Read once from resources. When true and the model protocol is not 16, the handshake first
     * sends command -128 and waits for its echo before it moves to the data handshake.
     */
    public static boolean sUseDataPackage = ContextHelper.getBoolean(ResourceIds.resStyle4, false);
    /**
     * Read once from resources. It also decides whether mHandler is built, whether the connected
     * state registers that handler for visibility changes, and whether the link is dropped while
     * the app is not visible.
     */
    public static boolean sKeepAwake = ContextHelper.getBoolean(ResourceIds.resStyle1, true);
    /**
     * Normalized once. For DUAL addresses, a MAC that starts with this prefix is taken as BLE;
     * otherwise the prefix overwrites the start of the MAC. With an eight-character prefix such as
     * the default, AA:BB:CC:DD:EE:FF becomes 00:13:04:DD:EE:FF.
     */
    public static String sDualAddressPrefix = StringUtils.normalize(ContextHelper.getString(ResourceIds.resStyle2, "00:13:04"));
    public static boolean sRetryEnabled = false;
    /**
     * One-shot flag: the first init call made with a PermissionActivity clears it after asking for
     * storage and location permissions.
     */
    public static boolean sRequestPermissions = true;
    /**
     * Seconds to wait before each automatic reconnect in the reconnect-wait state, indexed by
     * mRetryIndex: 2, 5, 11, 23, then 47 seconds. After the fifth attempt no further poll is
     * scheduled until the index is reset.
     */
    public static long[] sRetryDelays = {2L, 5L, 11L, 23L, 47L};
    /**
     * The arg of a scan request. Only its low two bits are read: a value of 1 there makes the scan
     * start with classic discovery, and anything else starts with a BLE scan.
     */
    public int mScanFlags;
    /**
     * Callback of a scan request. It is kept here until the scanning state's setup event moves it
     * into mProgressCallback.
     */
    public IDzPrinter.ProgressCallback mPendingCallback;
    public BroadcastReceiver mStateReceiver;
    public BroadcastReceiver mDiscoveryReceiver;
    public BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Latest package handed to the machine by message 536870912. States compare its command byte,
     * for example -128 for the start-char echo.
     */
    public DataPackage mReadPackage;
    /**
     * Target of notifyProgress. It is cleared after any progress other than Start or Info, so each
     * request gets a single final report.
     */
    public IDzPrinter.ProgressCallback mProgressCallback;
    /**
     * Last address given to connect. reconnect rebuilds its request from it, and printBitmap
     * refuses to queue work while it is null.
     */
    public IDzPrinter.PrinterAddress mTargetAddress;
    /**
     * Pairing request served by the bond machine. It is set when a 65536 request arrives in the
     * bond idle state and cleared on that state's setup event.
     */
    public DeviceRequest mPendingConnect;
    /**
     * Copies of messages that a state answered with 2, waiting for replayPending or
     * cancelPendingMessages. The list is set to null whenever it becomes empty, so null means
     * nothing is queued.
     */
    public ArrayList<Message> mPendingMessages;
    public Thread mReaderThread;
    public BluetoothSocket mSocket;
    public InputStream mInputStream;
    public OutputStream mOutputStream;
    public StreamConnection mSppLink;
    public BleConnection mBleLink;
    /**
     * Bitmap or data provider being printed. It is passed as the data argument of every print
     * progress report and cleared when printing ends.
     */
    public Object mPendingData;
    public Bundle mSettingsBundle;
    public CommandPackage.Job mCurrentJob;
    /**
     * Chunk of mCurrentJob to send next. It is advanced with next() after each write and is null
     * once the whole job has been written.
     */
    public CommandPackage.Chunk mCurrentPackage;
    /**
     * Requested copies, never below 1 once a print starts, because PRINT_COPIES values of 0 or
     * less are raised to 1.
     */
    public int mCopies;
    /**
     * Negative while a copy is queued but not started, positive once it is sending. With 2 copies
     * it goes -1, then 1 on the first write, then -2 after copy 1 completes, then 2 on the next
     * write.
     */
    public int mCopyIndex;
    public Context mContext;
    public IDzPrinter.Listener mListener;
    public StateMachine mMainFsm;
    public StateMachine mBondFsm;
    @SuppressLint("HandlerLeak")
    public Handler mHandler = !BluetoothPrinter.sKeepAwake ? null : new PrinterMessageHandler(this);
    /**
     * Send credit in bytes. It is set from a buffer-size reply (command 119) as the reported count
     * times 500, reduced by each written chunk's size, and forced to 50000 when ignoresBufferSize
     * holds. A chunk is only written when the credit covers its size.
     */
    public int mSentBytes = 0;
    /**
     * Status byte from the last 112 reply. queryStatus resets it to -1 before each query so an old
     * status is not reused.
     */
    public byte mLastError = 0;
    /**
     * Index into sRetryDelays. It is reset to 0 when a connection is made and when the idle state
     * is entered.
     */
    public int mRetryIndex = 0;
    /**
     * Tells handlePackage which field the next 121 reply fills: 1 is the device name, 2 the serial
     * number, 3 the manufacture date. Each such reply advances it by one.
     */
    public byte mParseStep = 0;
    public PowerManager.WakeLock mWakeLock = null;
    /**
     * Delayed release posted by releaseWakeLock. acquireWakeLock cancels it, so a job that starts
     * soon after keeps the same lock.
     */
    public Runnable mWakeLockRelease = null;
    /**
     * Bits of message codes to cancel, guarded by lock. onHandleMessage folds it into the arg of
     * message 2 and clears it, and cancels any other message whose code shares a bit with it.
     */
    public int mPendingMask = 0;
    public IDzPrinter.PrinterState mState = IDzPrinter.PrinterState.Disconnected;
    /**
     * Notified on every onStateChange, so waitForState can recheck the state without waiting out
     * its full interval.
     */
    public SyncObject mStateWaiter = new SyncObject();
    public IDzPrinter.AddressType mAddressType = IDzPrinter.AddressType.SPP;
    public IDzPrinter.PrinterAddress mPrinterAddress = null;
    /**
     * Model data. It is rebuilt from the shown name when bonding succeeds and refined by the 120
     * reply. Its protocol picks the handshake path and the commands used by queryStatus and
     * settings.
     */
    public BluetoothUtils.ModelInfo mDeviceInfo = new BluetoothUtils.ModelInfo();
    /**
     * Parameters returned by getParams. Reply parsing writes only mPendingParams; this field
     * changes only through ParamsFactory.create or applyPendingParams.
     */
    public IDzPrinterEx.PrinterParams mCurrentParams = ParamsFactory.create(null);
    /**
     * Working copy that handlePackage fills as replies arrive. It is cloned from mCurrentParams at
     * the start of each query round and swapped in by applyPendingParams.
     */
    public IDzPrinterEx.PrinterParams mPendingParams = ParamsFactory.create(null);

    public static boolean isDataPackageEnabled() {
        return sUseDataPackage;
    }

    public static SyncObject lockOf(BluetoothPrinter printer) {
        return printer.lock;
    }

    /**
     * Creates the shared instance on first use under the class lock. The object stays inert until
     * init supplies a context and starts its thread.
     */
    public static IDzPrinterEx getInstance() {
        BluetoothPrinter bluetoothPrinter;
        synchronized (BluetoothPrinter.class) {
            if (sInstance == null) {
                sInstance = new BluetoothPrinter();
                LOG.info("DzPrinter.getInstance() created.");
            }
            bluetoothPrinter = sInstance;
        }
        return bluetoothPrinter;
    }

    /**
     * Turns an address into a ConnectRequest with a concrete SPP or BLE type. Returns null when
     * the address is invalid, BLE is needed but unsupported, or the type is unknown. A DUAL
     * address is resolved in this order: already bonded means SPP; a MAC with the dual prefix
     * means BLE; otherwise BLE with the prefix spliced in when isBleDualSupported holds, else SPP.
     */
    public static ConnectRequest createConnectRequest(IDzPrinter.PrinterAddress address, IDzPrinter.ProgressCallback callback) {
        if (address != null && address.isValid()) {
            IDzPrinter.AddressType addressType = address.addressType;
            String mac = StringUtils.normalize(address.macAddress);
            switch (address.addressType) {
                case SPP:
                    break;
                case BLE:
                    if (!DzApplication.isBleSupported()) {
                        return null;
                    }
                    break;
                case DUAL:
                    // 12 is BluetoothDevice.BOND_BONDED, so a dual device that is already paired
                    // keeps using the classic link.
                    if (BluetoothUtils.getBondState(mac) == 12) {
                        addressType = IDzPrinter.AddressType.SPP;
                        break;
                    }
                    if (mac.startsWith(sDualAddressPrefix)) {
                        if (!DzApplication.isBleSupported()) {
                            return null;
                        }
                        addressType = IDzPrinter.AddressType.BLE;
                        break;
                    }
                    if (isBleDualSupported()) {
                        addressType = IDzPrinter.AddressType.BLE;
                        // Keeps the MAC's length and tail but replaces its start with the prefix;
                        // the request then carries this rewritten MAC instead of the caller's.
                        mac = sDualAddressPrefix + mac.substring(sDualAddressPrefix.length());
                        break;
                    }
                    addressType = IDzPrinter.AddressType.SPP;
                    break;
                default:
                    return null;
            }
            // The new address copies the caller's but substitutes the normalized or rewritten MAC,
            // and addressType may differ from address.addressType.
            return new ConnectRequest(addressType, new IDzPrinter.PrinterAddress(address, mac), callback);
        }
        return null;
    }

    /**
     * Returns a copy carrying the cached Bluetooth name when force is set or the shown name is
     * empty, and a cached name exists. Otherwise it returns the same object, so callers cannot
     * assume a fresh instance.
     */
    public static IDzPrinter.PrinterAddress resolveDeviceName(IDzPrinter.PrinterAddress device, boolean force) {
        if (device == null) {
            return null;
        }
        if (force || TextUtils.isEmpty(device.shownName)) {
            String name = BluetoothUtils.getCachedName(device.macAddress);
            if (!TextUtils.isEmpty(name)) {
                return new IDzPrinter.PrinterAddress(name, device.macAddress, device.addressType);
            }
        }
        return device;
    }

    /**
     * API level 21 or later plus BLE support are both needed before a dual MAC is rewritten to its
     * prefixed form.
     */
    public static boolean isBleDualSupported() {
        return DzApplication.isBleSupported() && Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Builds a discovery entry only for devices that pass the printer check, have a known address
     * type and, for BLE, a supported stack. The name falls back to the cached one when the device
     * reports none.
     */
    public static IDzPrinterEx.DeviceInfo createDeviceInfo(BluetoothDevice device, Integer rssi) {
        if (!BluetoothUtils.isPrinterDevice(device)) {
            return null;
        }
        IDzPrinter.AddressType type = BluetoothUtils.getAddressType(device);
        if (type == null) {
            return null;
        }
        if (type == IDzPrinter.AddressType.BLE && !DzApplication.isBleSupported()) {
            return null;
        }
        IDzPrinter.PrinterAddress address = resolveDeviceName(new IDzPrinter.PrinterAddress(device.getName(), BluetoothUtils.getAddress(device), type), false);
        if (address == null) {
            return null;
        }
        return new IDzPrinterEx.DeviceInfo(address, type, rssi);
    }

    /**
     * Bundle.getShort returns 0 for a missing extra, which the >= 0 test also maps to null, so
     * only negative dBm readings are reported. A null extras bundle throws, and the exception is
     * caught.
     */
    public static Integer getRssi(Intent intent) {
        try {
            short rssi = intent.getExtras().getShort("android.bluetooth.device.extra.RSSI");
            if (rssi >= 0) {
                return null;
            }
            return (int) rssi;
        } catch (Throwable e) {
            return null;
        }
    }

    public static SyncObject lockFor(BluetoothPrinter printer) {
        return printer.lock;
    }

    public static SyncObject lockOfPrinter(BluetoothPrinter printer) {
        return printer.lock;
    }

    /**
     * Records bits to cancel and posts message 2 with them. The bits pile up in mPendingMask until
     * the thread handles a message 2, so quick successive cancels are merged into one arg. Does
     * nothing when the thread is not running.
     */
    public void addPendingMask(int mask) {
        synchronized (lock) {
            if (!isRunning()) {
                return;
            }
            synchronized (lock) {
                this.mPendingMask |= mask;
            }
            sendMessageWithArg(2, mask);
        }
    }

    /**
     * Validates and normalizes the address, records it as the target, and posts message 4. Returns
     * false without posting when the thread is stopped or the address is rejected.
     */
    public boolean connectWithCallback(IDzPrinter.PrinterAddress address, IDzPrinter.ProgressCallback callback) {
        if (!isRunning()) {
            return false;
        }
        ConnectRequest connectRequest = createConnectRequest(address, callback);
        if (connectRequest == null) {
            return false;
        }
        IDzPrinter.PrinterAddress target = (IDzPrinter.PrinterAddress) connectRequest.target;
        synchronized (lock) {
            // Fresh params are made when there was no earlier target or the new MAC differs from
            // the one the params describe, so info from another printer is not reported for this
            // one.
            if (this.mTargetAddress == null || !target.matchesAddress(this.mCurrentParams.deviceAddress)) {
                this.mCurrentParams = ParamsFactory.create(target);
            }
            this.mTargetAddress = target;
        }
        if (LOG.isDebug()) {
            LOG.debug("DzPrinter.connect(" + target + ")");
        }
        return sendMessageWithObject(4, connectRequest);
    }

    public boolean connectByAddress(String macAddress, IDzPrinter.ProgressCallback callback) {
        return connectWithCallback(BluetoothUtils.parseAddress(macAddress), callback);
    }

    /**
     * Handles main state 268435456, used while a connection is being set up. A return of 2 makes
     * onHandleMessage keep a copy of the message for replay once the link is up.
     */
    public final int handleConnectEvent(int what, int arg, Object obj) {
        if (what != 2) {
            if (what != 4) {
                // Code 8 is posted by disconnect and quit, and 3145728 by onAdapterStateChanged
                // when the adapter turns off. Either way the attempt ends in the idle state
                // 16777216.
                if (what != 8 && what != 3145728) {
                    if (what != 9437184) {
                        switch (what) {
                            case 2130706673:
                                // Setup: params are rebuilt when the chosen printer's MAC differs
                                // from theirs. An arg of 1 skips the Connecting state and the
                                // Start report.
                                synchronized (lock) {
                                    if (!this.mPrinterAddress.matchesAddress(this.mCurrentParams.deviceAddress)) {
                                        this.mCurrentParams = ParamsFactory.create(this.mPrinterAddress);
                                    }
                                }
                                if (arg != 1) {
                                    setState(IDzPrinter.PrinterState.Connecting);
                                    notifyProgress(IDzPrinter.GeneralProgress.Start, this.mPrinterAddress);
                                }
                                break;
                            case 2130706674:
                                // Teardown closes any half-open socket or BLE link. closeLink
                                // hides both while the connection succeeds, so this call does not
                                // close a finished link.
                                closeSocket();
                                notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mPrinterAddress);
                                break;
                            default:
                                // Codes made only of bits in 0xff00, such as 256 from printBitmap,
                                // are deferred until connected. A message whose arg has bits in
                                // 0xf0000, the pairing and scan range, abandons the attempt for
                                // reconnect-wait.
                                if ((0xff00 & what) == what) {
                                    return 2;
                                }
                                if ((0xf0000 & arg) != 0) {
                                    this.mMainFsm.gotoState(33554432);
                                    return 1;
                                }
                                break;
                        }
                    } else if (isCurrentDevice(obj)) {
                        this.mMainFsm.gotoState(33554432);
                        return 1;
                    }
                    return 0;
                }
                this.mMainFsm.gotoState(16777216);
                return 1;
            }
            // A repeat connect to the address already in progress takes over the new callback: the
            // old callback gets Success2 as its final report, and the new one a fresh Start. A
            // connect to a different address abandons this attempt and is deferred.
            if (obj instanceof ConnectRequest) {
                PrinterRequest request = (ConnectRequest) obj;
                synchronized (lock) {
                    if (this.mPrinterAddress.equals((IDzPrinter.PrinterAddress) request.target)) {
                        notifyProgress(IDzPrinter.GeneralProgress.Success2, this.mPrinterAddress);
                        this.mProgressCallback = request.callback;
                        setState(IDzPrinter.PrinterState.Connecting);
                        notifyProgress(IDzPrinter.GeneralProgress.Start, this.mPrinterAddress);
                        return 3;
                    }
                }
                this.mMainFsm.gotoState(33554432);
                return 2;
            }
            return 4;
        }
        // Message 2 with bit 4 or 16 (0x14) set cancels the connect or reconnect in progress.
        if ((arg & 0x14) != 0) {
            this.mMainFsm.gotoState(16777216);
            notifyProgress(IDzPrinter.GeneralProgress.Cancelled, this.mPrinterAddress);
        }
        return 1;
    }

    // Switches to the connected state with the link detached, then restores it.
    public final void closeLink(int state) {
        // The teardown in handleConnectEvent calls closeSocket, so the socket and BLE link are
        // hidden during the switch and restored afterwards. Otherwise the switch would close the
        // link the handshake just opened.
        BluetoothSocket socket = this.mSocket;
        this.mSocket = null;
        BleConnection bleLink = this.mBleLink;
        this.mBleLink = null;
        this.mMainFsm.gotoState(536936448);
        this.mSocket = socket;
        this.mBleLink = bleLink;
    }

    /**
     * Stops one scan kind. The BLE path clears mLeScanCallback even when stopping throws. The
     * classic path cancels discovery only when startScan had registered its receiver.
     */
    public final void stopScan(boolean ble) {
        if (ble) {
            BleConnection bleLink = this.mBleLink;
            if (bleLink != null) {
                bleLink.setScanning(false);
            }
            try {
                if (this.mLeScanCallback != null) {
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(this.mLeScanCallback);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            this.mLeScanCallback = null;
            return;
        }
        BroadcastReceiver receiver = this.mDiscoveryReceiver;
        if (receiver != null) {
            ContextHelper.unregisterReceiver(this.mContext, receiver);
            this.mDiscoveryReceiver = null;
            BluetoothUtils.cancelDiscovery();
        }
    }

    /**
     * Runs every message on the printer thread. Messages 2, 32 and 536870912 are preprocessed, and
     * any other message whose code shares a bit with mPendingMask is cancelled before the machine
     * sees it. The rest go to mMainFsm, and its result decides whether the message is kept for
     * later.
     */
    @Override
    public final boolean onHandleMessage(Message message) {
        Logger log = LOG;
        if (log.isDebug()) {
            log.debugFormat("handleMessage(0x%08X, %s)", message.what, message.toString());
        }
        switch (message.what) {
            case 2:
                synchronized (lock) {
                    // Pending cancel bits are merged into this message's arg and cleared, so
                    // states see every cancel requested since the last message 2 was handled.
                    message.arg1 |= this.mPendingMask;
                    this.mPendingMask = 0;
                }
                break;
            case 32:
                // Printer info carried by an intent is accepted only for device types 1 to 63, and
                // is reported 600 ms later by PrinterDiscoveryTask.
                if (message.obj instanceof Intent) {
                    IDzPrinter.PrinterInfo info = IDzPrinter.PrinterInfo.fromIntent((Intent) message.obj);
                    if (info != null && info.deviceType > 0 && info.deviceType <= 63) {
                        postDelayed(new PrinterDiscoveryTask(this, info), 600L);
                    }
                }
                return true;
            case 536870912:
                // Stored before dispatch so that the state handling 536870912 can read the command
                // from mReadPackage.
                if (message.obj instanceof DataPackage) {
                    this.mReadPackage = (DataPackage) message.obj;
                } else {
                    log.warn("Invalid WhatOnReadDataPackage message!");
                }
                break;
            default:
                boolean cancelled;
                synchronized (lock) {
                    cancelled = (this.mPendingMask & message.what) != 0;
                }
                if (cancelled) {
                    cancelMessage(message, IDzPrinter.GeneralProgress.Cancelled);
                    return true;
                }
                break;
        }
        int result = this.mMainFsm.dispatch(message.what, message.arg1, message.obj);
        // A result of 2 means the current state cannot serve the message yet, so a copy is queued
        // in mPendingMessages for replayPending. A socket message that no state took (result 0) is
        // closed rather than left open.
        if (result == 2) {
            Message copy = CommonUtils.copyMessage(message);
            if (copy != null) {
                if (this.mPendingMessages == null) {
                    this.mPendingMessages = new ArrayList<>();
                }
                this.mPendingMessages.add(copy);
            }
        } else if (result == 0 && message.what == 8388608 && (message.obj instanceof BluetoothSocket)) {
            BluetoothUtils.closeSocket((BluetoothSocket) message.obj);
        }
        return true;
    }

    /**
     * Handshake state 271581184, used when the model protocol is 16. Its poll sends only the basic
     * info query 120. On the info reply, an invalid model returns to idle, protocol 0 goes to the
     * data handshake, and any other protocol finishes connecting.
     */
    public final int handlePrintState(int what) {
        switch (what) {
            case 268435456:
                if (!mDeviceInfo.isValid()) {
                    this.mMainFsm.gotoState(16777216);
                } else if (mDeviceInfo.protocol == 0) {
                    this.mMainFsm.gotoState(272629760);
                } else {
                    applyPendingParams();
                    notifyProgress(IDzPrinter.GeneralProgress.Success, this.mPrinterAddress);
                    closeLink(536936448);
                }
                return 1;
            case 2130706673:
                synchronized (lock) {
                    // Replies are collected in a clone of the current params, so a failed
                    // handshake leaves what getParams returns unchanged.
                    this.mPendingParams = this.mCurrentParams.clone();
                }
                this.mMainFsm.startTimeout(6000L);
                this.mMainFsm.startPollTimer(10L);
                return 0;
            case 2130706674:
                this.mMainFsm.stopTimeout();
                this.mMainFsm.stopPollTimer();
                return 0;
            case 2130706675:
                this.mMainFsm.gotoState(16777216);
                return 1;
            case 2130706676:
                if (!checkPrinterCapability(0)) {
                    this.mMainFsm.gotoState(16777216);
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Runs on the new thread before any message. Both machines start in 16777216, and the receiver
     * for adapter state, bond state and pairing broadcasts is registered here and unregistered in
     * onThreadStop.
     */
    @Override
    public final void onThreadStart() {
        super.onThreadStart();
        this.mMainFsm = new PrinterCallbackProxy(this, "DzPrinter.MainFsm");
        this.mBondFsm = new StaticPrinterCallbackProxy(this, "DzPrinter.BondFsm");
        this.mMainFsm.gotoState(16777216);
        this.mBondFsm.gotoState(16777216);
        this.mStateReceiver = new BluetoothStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        ContextHelper.registerReceiver(this.mContext, this.mStateReceiver, intentFilter);
    }

    /**
     * Handshake state 272629760 for the plain command set. Its poll sends the full query list from
     * checkPrinterCapability(1). The closing buffer-size reply posts 268435456; a printer with a
     * custom start char then gets the extra query round, and any other printer finishes
     * connecting.
     */
    public final int handleDataState(int what) {
        switch (what) {
            case 268435456:
                if (DataPackage.hasCustomStartChar()) {
                    this.mMainFsm.gotoState(273678336);
                } else {
                    applyPendingParams();
                    notifyProgress(IDzPrinter.GeneralProgress.Success, this.mPrinterAddress);
                    closeLink(536936448);
                }
                return 1;
            case 2130706673:
                // Extended package mode is turned off for this command set before any query is
                // built.
                DataPackage.extendedMode = false;
                synchronized (lock) {
                    this.mPendingParams = this.mCurrentParams.clone();
                }
                this.mMainFsm.startTimeout(6000L);
                this.mMainFsm.startPollTimer(10L);
                return 0;
            case 2130706674:
                this.mMainFsm.stopTimeout();
                this.mMainFsm.stopPollTimer();
                return 0;
            case 2130706675:
                this.mMainFsm.gotoState(16777216);
                return 1;
            case 2130706676:
                if (!checkPrinterCapability(1)) {
                    this.mMainFsm.gotoState(16777216);
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Moves both machines to state 0 so their teardown handlers run. It then unregisters the
     * receiver and clears context and listener, which makes isRunning return false.
     */
    @Override
    public final void onThreadStop() {
        StateMachine bondFsm = this.mBondFsm;
        if (bondFsm != null) {
            bondFsm.gotoState(0);
            this.mBondFsm = null;
        }
        StateMachine mainFsm = this.mMainFsm;
        if (mainFsm != null) {
            mainFsm.gotoState(0);
            this.mMainFsm = null;
        }
        BroadcastReceiver receiver = this.mStateReceiver;
        if (receiver != null) {
            ContextHelper.unregisterReceiver(this.mContext, receiver);
            this.mStateReceiver = null;
        }
        Handler handler = this.mHandler;
        if (handler != null) {
            DzApplication.visibilityHandlers.remove(handler);
        }
        synchronized (lock) {
            this.mState = IDzPrinter.PrinterState.Disconnected;
            this.mContext = null;
            this.mListener = null;
        }
        super.onThreadStop();
    }

    /**
     * Main machine callback, where state is the current main state. Idle is 16777216 and
     * reconnect-wait 33554432. States 268435456 to 273678336 set up the link and run the
     * handshake. States 536870912 and 536936448 are connected, and 537001984 holds a link dropped
     * while the app is hidden. Higher ids run print, data, refresh and settings jobs. Returning 2
     * defers the message; 3 follows a connect that was taken.
     */
    public final int onMainState(int state, int what, int arg, Object obj) {
        switch (state) {
            case 16777216:
                // In idle, every request other than connect (4) and reconnect (16) is refused: its
                // callback gets Failed, and the matching print, settings or data listener report
                // follows.
                if (what != 4 && what != 16 && obj instanceof PrinterRequest) {
                    PrinterRequest request = (PrinterRequest) obj;
                    IDzPrinter.ProgressCallback callback = request.callback;
                    if (callback != null) {
                        callback.onProgress(IDzPrinter.GeneralProgress.Failed, request.target);
                    }
                }
                if (what != 4 && what != 16) {
                    if (what != 256) {
                        if (what != 1024) {
                            if (what != 2048) {
                                if (what != 2130706676) {
                                    switch (what) {
                                        // Entering idle clears the chosen printer, both callbacks
                                        // and the retry count, removes the visibility handler, and
                                        // polls soon so deferred messages are replayed.
                                        case 2130706673:
                                            DzApplication.visibilityHandlers.remove(this.mHandler);
                                            setState(IDzPrinter.PrinterState.Disconnected);
                                            this.mProgressCallback = null;
                                            this.mPendingCallback = null;
                                            this.mPrinterAddress = null;
                                            this.mRetryIndex = 0;
                                            this.mMainFsm.startPollTimer(10L);
                                            break;
                                        case 2130706674:
                                            this.mMainFsm.stopPollTimer();
                                            break;
                                        default:
                                            break;
                                    }
                                    return 0;
                                }
                                // Replays every queued message, so a connect deferred by another
                                // state is served here.
                                replayPending(65535, true);
                                return 1;
                            }
                            if (obj instanceof PackageRequest) {
                                onSendDataProgress((CommandPackage.Job) ((PackageRequest) obj).target, IDzPrinter.GeneralProgress.Failed);
                            }
                            return 4;
                        }
                        IDzPrinter.PrinterAddress address = this.mPrinterAddress;
                        if (address != null) {
                            onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
                        }
                        return 4;
                    }
                    IDzPrinter.PrinterAddress address = this.mPrinterAddress;
                    if (address != null && obj instanceof BitmapRequest) {
                        onPrintProgress(address, ((BitmapRequest) obj).target, IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Other);
                    }
                    return 4;
                }
                // A connect or reconnect taken in idle starts setup; a reconnect with a nonzero
                // arg passes 1 to the setup state.
                if (obj instanceof ConnectRequest) {
                    applyConnectResult((ConnectRequest) obj, what == 16 && arg != 0 ? 1 : 0);
                    break;
                }
                return 4;
            case 33554432:
                return dispatchStateTransition(what, arg, obj);
            case 268435456:
                return handleConnectEvent(what, arg, obj);
            // Bond-before-connect state. Its setup pairs an SPP printer or, for BLE, runs only the
            // bond machine's adapter check. The bond machine later posts 5242880: a nonzero arg
            // picks the SPP or BLE connect state, and 0 goes to reconnect-wait. The whole step may
            // take 65 seconds.
            case 268500992: {
                if (what != 5242880) {
                    switch (what) {
                        case 2130706673:
                            if (this.mAddressType == IDzPrinter.AddressType.BLE) {
                                // Any running scan or pairing is cancelled first. The adapter
                                // check then runs with 33554432 as its follow-up, which the bond
                                // machine answers by posting the result to the main machine.
                                this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                this.mBondFsm.gotoStateWithArg(33554432, 33554432);
                            } else {
                                startBond(this.mPrinterAddress.macAddress);
                            }
                            this.mMainFsm.startTimeout(65000L);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            if (isPendingConnectMatch()) {
                                this.mBondFsm.gotoState(16777216);
                            }
                            break;
                        case 2130706675:
                            notifyProgress(IDzPrinter.GeneralProgress.Timeout, this.mPrinterAddress);
                            this.mMainFsm.gotoState(33554432);
                            return 1;
                        default:
                            break;
                    }
                    return 0;
                }
                int next;
                if (arg != 0) {
                    // Model info is rebuilt from the shown name here, so values from an earlier
                    // printer do not carry into the handshake.
                    BluetoothUtils.ModelInfo info = this.mDeviceInfo = new BluetoothUtils.ModelInfo();
                    BluetoothUtils.parseModel(this.mPrinterAddress.shownName, info);
                    if (this.mAddressType == IDzPrinter.AddressType.BLE) {
                        next = 269484032;
                    } else {
                        next = 268566528;
                    }
                } else {
                    next = 33554432;
                }
                this.mMainFsm.gotoState(next);
                return 1;
            }
            case 268566528:
                return handleSocketEvent(what, obj);
            case 269484032:
                return handleSocketConnect(what, obj);
            // Handshake start for both links. It clears the send credit and picks the path by
            // model protocol: 16 uses extended packages and state 271581184; sUseDataPackage sends
            // -128 with the legacy start char and waits for its echo; anything else goes straight
            // to 272629760.
            case 270532608:
                if (what != 536870912) {
                    switch (what) {
                        case 2130706673:
                            this.mMainFsm.startTimeout(6000L);
                            this.mMainFsm.startPollTimer(10L);
                            this.mSentBytes = 0;
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            break;
                        case 2130706675:
                            this.mMainFsm.gotoState(16777216);
                            return 1;
                        case 2130706676: {
                            int next;
                            if (this.mDeviceInfo.protocol == 16) {
                                DataPackage.resetStartChar();
                                DataPackage.extendedMode = true;
                                next = 271581184;
                            } else if (sUseDataPackage) {
                                DataPackage.useLegacyStartChar();
                                DataPackage.extendedMode = false;
                                CommandPackage command = new CommandPackage();
                                // Only a failed build or write falls back to idle. On success the
                                // state waits for a 536870912 package whose command is -128.
                                if (command.addCommand((byte) -128) && writePackage(command)) {
                                    return 1;
                                }
                                next = 16777216;
                            } else {
                                DataPackage.resetStartChar();
                                DataPackage.extendedMode = false;
                                next = 272629760;
                            }
                            this.mMainFsm.gotoState(next);
                            return 1;
                        }
                        default:
                            break;
                    }
                } else if (this.mReadPackage.command == -128) {
                    this.mMainFsm.gotoState(272629760);
                    return 1;
                }
                return 0;
            case 271581184:
                return handlePrintState(what);
            case 272629760:
                return handleDataState(what);
            // Extra handshake round for printers with a custom start char; its poll sends the
            // extra queries of checkPrinterCapability(2). Both the reply and a timeout apply the
            // collected params and reach the connected state, so a silent printer still connects.
            case 273678336: {
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            this.mMainFsm.startTimeout(6000L);
                            this.mMainFsm.startPollTimer(10L);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            break;
                        case 2130706675: {
                            applyPendingParams();
                            this.mMainFsm.gotoState(536936448);
                            return 1;
                        }
                        case 2130706676:
                            if (!checkPrinterCapability(2)) {
                                this.mMainFsm.gotoState(536936448);
                            }
                            return 1;
                        default:
                            break;
                    }
                    return 0;
                }
                applyPendingParams();
                notifyProgress(IDzPrinter.GeneralProgress.Success, this.mPrinterAddress);
                closeLink(536936448);
                return 1;
            }
            // State 536870912. Its setup marks the printer Connected, resets retries and, with
            // sKeepAwake, registers for visibility changes; its teardown closes the link. A
            // connect (4) is absorbed. Disconnect or adapter-off go to idle. A reconnect (16) goes
            // to idle and is deferred there, and a close of the current device goes to
            // reconnect-wait.
            case 536870912:
                if (what != 4) {
                    if (what != 8) {
                        if (what == 16) {
                            this.mMainFsm.gotoState(16777216);
                            return 2;
                        }
                        if (what != 3145728) {
                            if (what != 9437184) {
                                switch (what) {
                                    case 2130706673:
                                        setState(IDzPrinter.PrinterState.Connected);
                                        this.mRetryIndex = 0;
                                        if (sKeepAwake) {
                                            DzApplication.addVisibilityHandler(this.mHandler);
                                        }
                                        break;
                                    case 2130706674:
                                        closeSocket();
                                        break;
                                    default:
                                        if ((0xff00 & what) == what) {
                                            return 2;
                                        }
                                        break;
                                }
                            } else if (isCurrentDevice(obj)) {
                                this.mMainFsm.gotoState(33554432);
                                return 1;
                            }
                            return 0;
                        }
                    }
                    this.mMainFsm.gotoState(16777216);
                }
                return 1;
            // Connected and ready. Setup polls after 10 ms; each poll then slows to 1 s and
            // replays all queued messages. When none were queued, the app is not visible and
            // sKeepAwake is set, the link is dropped through 537001984. Event 805306368 runs the
            // same visibility check.
            case 536936448:
                if (what != 4) {
                    if (what != 805306368) {
                        if (what != 2130706676) {
                            switch (what) {
                                case 2130706673:
                                    setState(IDzPrinter.PrinterState.Connected);
                                    this.mMainFsm.startPollTimer(10L);
                                    break;
                                case 2130706674:
                                    this.mMainFsm.stopPollTimer();
                                    break;
                                default:
                                    if ((0xff00 & what) == what) {
                                        // Each request first passes through the status check state
                                        // 537919744, which keeps the request code as its arg.
                                        this.mMainFsm.gotoStateWithArg(537919744, what);
                                        return 2;
                                    }
                                    break;
                            }
                            return 0;
                        }
                        this.mMainFsm.startPollTimer(1000L);
                        if (replayPending(65535, true) > 0) {
                            return 1;
                        }
                    }
                    if (sKeepAwake && DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                        this.mMainFsm.gotoState(537001984);
                    }
                    return 1;
                }
                // A connect to the printer already connected refreshes through the status check
                // with arg 4. A connect to another printer drops to idle and is deferred, so idle
                // serves it.
                if (obj instanceof ConnectRequest) {
                    PrinterRequest request = (ConnectRequest) obj;
                    IDzPrinter.PrinterAddress address = getPrinterAddress();
                    if (address != null) {
                        if (address.equals((IDzPrinter.PrinterAddress) request.target)) {
                            this.mMainFsm.gotoStateWithArg(537919744, what);
                            break;
                        }
                        this.mMainFsm.gotoState(16777216);
                        return 2;
                    }
                }
                return 4;
            // State for a link dropped while the app is hidden; its setup closes the link and
            // reports Disconnected. A request, or 805306368 while the app is visible, goes to idle
            // and calls requestReconnect. Requests are deferred so they run after reconnecting.
            case 537001984:
                if (what != 4 && what != 16) {
                    if (what != 9437184) {
                        if (what != 805306368) {
                            if (what != 2130706673) {
                                if ((0xff00 & what) == what) {
                                    this.mMainFsm.gotoState(16777216);
                                    requestReconnect();
                                    return 2;
                                }
                            } else {
                                closeSocket();
                                setState(IDzPrinter.PrinterState.Disconnected);
                            }
                            return 0;
                        }
                        if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                            this.mMainFsm.gotoState(16777216);
                            requestReconnect();
                        }
                    }
                    return 1;
                }
                this.mMainFsm.gotoState(16777216);
                return 2;
            // Status check before serving a request: it sends queryStatus with a 6 s timeout, and
            // a failed write or a timeout goes to reconnect-wait. On the status reply, arg 4 only
            // re-announces the connection through setState with Connected2. Otherwise one queued
            // request is replayed and 537920000 routes it.
            case 537919744:
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            this.mMainFsm.stateArg = arg;
                            if (!queryStatus(false)) {
                                this.mMainFsm.gotoState(33554432);
                                break;
                            }
                            this.mMainFsm.startTimeout(6000L);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            break;
                        case 2130706675:
                            this.mMainFsm.gotoState(33554432);
                            return 1;
                        default:
                            if ((what & 0xff00) == what) {
                                return 2;
                            }
                            break;
                    }
                    return 0;
                }
                if (this.mMainFsm.stateArg == 4) {
                    setState(IDzPrinter.PrinterState.Connected2);
                } else if (replayPending(65535, false) > 0) {
                    this.mMainFsm.gotoState(537920000);
                    return 1;
                }
                this.mMainFsm.gotoState(536936448);
                return 1;
            // Routes the replayed request by code: 256 to printing, 512 to the params refresh,
            // 1024 to settings and 2048 to raw data, passing arg and obj along. With nothing
            // within 100 ms it returns to connected.
            case 537920000:
                if (what != 256) {
                    if (what != 512) {
                        if (what != 1024) {
                            if (what != 2048) {
                                switch (what) {
                                    case 2130706673:
                                        this.mMainFsm.startTimeout(100L);
                                        break;
                                    case 2130706674:
                                        this.mMainFsm.stopTimeout();
                                        break;
                                    case 2130706675:
                                        this.mMainFsm.gotoState(536936448);
                                        return 1;
                                    default:
                                        break;
                                }
                                return 0;
                            }
                            this.mMainFsm.gotoStateWithData(538120448, arg, obj);
                            return 1;
                        }
                        this.mMainFsm.gotoStateWithData(539099136, arg, obj);
                        return 1;
                    }
                    this.mMainFsm.gotoStateWithData(539033600, arg, obj);
                    return 1;
                }
                this.mMainFsm.gotoStateWithData(537985280, arg, obj);
                return 1;
            // Covers printing as a whole. Setup marks Printing and takes the wake lock. Teardown
            // reports Failed to a callback that has had no final report, schedules the lock
            // release and clears the job. A cancel with bit 0x100, disconnect or adapter-off end
            // the job as Cancelled.
            case 537985024:
                if (what != 2) {
                    if (what == 8 || what == 3145728) {
                        failPrint(IDzPrinter.PrintFailReason.Cancelled, what);
                        return 1;
                    }
                    if (what == 9437184) {
                        if (isCurrentDevice(obj)) {
                            failPrint(IDzPrinter.PrintFailReason.Other, what);
                        }
                        return 1;
                    }
                    switch (what) {
                        case 2130706673:
                            setState(IDzPrinter.PrinterState.Printing);
                            acquireWakeLock();
                            // Printers whose software version or device name matches this
                            // condition are refused at once: failPrint with what 8 reports
                            // Cancelled and sends the machine to idle.
                            if (!this.mCurrentParams.softwareVersion.equals("2.4") && !this.mCurrentParams.softwareVersion.equals("2.5")
                                    && !StringUtils.normalize(this.mCurrentParams.deviceName).startsWith("MP58L-")
                                    && this.mCurrentParams.deviceName.indexOf("-2018") <= 0) {
                                break;
                            }
                            failPrint(IDzPrinter.PrintFailReason.Cancelled, 8);
                            break;
                        case 2130706674:
                            notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mPendingData);
                            releaseWakeLock(false);
                            this.mPendingData = null;
                            this.mCurrentJob = null;
                            this.mCurrentPackage = null;
                            this.mCopies = 0;
                            break;
                        default:
                            break;
                    }
                } else if ((arg & 0x100) != 0) {
                    failPrint(IDzPrinter.PrintFailReason.Cancelled, what);
                    return 1;
                }
                return 0;
            // Print start. It builds a CommandPackage.Job from a Bitmap or a PrintDataProvider,
            // reads PRINT_COPIES (default 1, at least 1), sets mCopyIndex to -1 and queries status
            // with a 5 s timeout. Any failure along the way, including an empty job or another
            // data type, reports Other.
            case 537985280: {
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            if (obj instanceof BitmapRequest) {
                                BitmapRequest request = (BitmapRequest) obj;
                                this.mProgressCallback = request.callback;
                                Object target = this.mPendingData = request.target;
                                Bundle settings = request.settings;
                                notifyProgress(IDzPrinter.GeneralProgress.Start, target);
                                IDzPrinter.PrinterAddress address = this.mPrinterAddress;
                                onPrintProgress(address, this.mPendingData, IDzPrinter.PrintProgress.Connected, address);
                                Object data = this.mPendingData;
                                if (data instanceof Bitmap) {
                                    BitmapPrintBuilder builder = new BitmapPrintBuilder(this.mDeviceInfo, this.mCurrentParams);
                                    builder.setBitmap((Bitmap) this.mPendingData, settings);
                                    this.mCurrentJob = builder.build();
                                } else if (!(data instanceof PrintDataProvider)) {
                                    this.mCurrentJob = null;
                                } else {
                                    this.mCurrentJob = new PrintSettingsBuilder((PrintDataProvider) data, settings).build();
                                }
                                CommandPackage.Job job = this.mCurrentJob;
                                // The job must be non-empty and have a first chunk, which becomes
                                // mCurrentPackage.
                                if (job != null && !job.isEmpty() && (this.mCurrentPackage = this.mCurrentJob.first()) != null) {
                                    int copies;
                                    if (settings == null) {
                                        copies = 1;
                                    } else {
                                        copies = settings.getInt("PRINT_COPIES", 1);
                                    }
                                    this.mCopies = copies;
                                    if (copies <= 0) {
                                        this.mCopies = 1;
                                    }
                                    this.mCopyIndex = -1;
                                    if (queryStatus(false)) {
                                        this.mMainFsm.startTimeout(5000L);
                                        break;
                                    }
                                }
                            }
                            failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            break;
                        case 2130706675:
                            failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                            return 1;
                        case 2130706676:
                            if (!handlePrinterError(this.mLastError)) {
                                failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            }
                            return 1;
                        default:
                            break;
                    }
                    return 0;
                }
                // Status reply before sending. Codes 30, 33 and 39 are the low-voltage,
                // head-too-hot and head-too-cold codes in handlePrinterError; they re-query every
                // 5 s until they clear or the timeout fires. Other codes above 11 fail the job,
                // and anything else starts sending.
                byte status = this.mLastError;
                if (status != 30 && status != 33 && status != 39) {
                    if (!handlePrinterError(status)) {
                        this.mMainFsm.gotoState(537989632);
                    }
                } else if (!queryStatus(false)) {
                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                } else {
                    this.mMainFsm.startTimeout(5000L);
                    if (!this.mMainFsm.isPollTimerActive()) {
                        this.mMainFsm.startPollTimer(5000L);
                    }
                }
                return 1;
            }
            // Sender for print chunks. Setup and each poll write the current chunk when the credit
            // covers it, otherwise wait in 537989632; a null chunk means all data is out and moves
            // to 537993472. SPP polls again at once, while BLE waits for event 10485760, whose
            // nonzero arg resumes sending and zero fails the job.
            case 537989376:
                switch (what) {
                    case 10485760:
                        if (arg != 0) {
                            this.mMainFsm.startPollTimer(0L);
                        } else {
                            failPrint(IDzPrinter.PrintFailReason.Other, 0);
                        }
                        return 1;
                    case 2130706673:
                    case 2130706676: {
                        CommandPackage.Chunk chunk = this.mCurrentPackage;
                        int next;
                        if (chunk == null) {
                            next = 537993472;
                        } else {
                            if (this.mSentBytes >= chunk.size()) {
                                int copyIndex = this.mCopyIndex;
                                // First write of a copy: the negative index flips to positive and
                                // StartCopy reports the copy number, for example -2 becomes 2.
                                if (copyIndex < 0) {
                                    int current = this.mCopyIndex = -copyIndex;
                                    onPrintProgress(this.mPrinterAddress, this.mPendingData, IDzPrinter.PrintProgress.StartCopy, current);
                                }
                                if (!writePackage(this.mCurrentPackage)) {
                                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                                    return 1;
                                }
                                // Example: a credit of 4000 and a 1500-byte chunk leave 2500, so a
                                // following chunk of up to 2500 bytes goes out without another
                                // query.
                                this.mSentBytes -= this.mCurrentPackage.size();
                                this.mCurrentPackage = this.mCurrentPackage.next();
                                if (this.mBleLink == null) {
                                    this.mMainFsm.startPollTimer(0L);
                                }
                                return 1;
                            }
                            next = 537989632;
                        }
                        this.mMainFsm.gotoState(next);
                        return 1;
                    }
                    case 2130706674:
                        this.mMainFsm.stopPollTimer();
                        break;
                    default:
                        break;
                }
                return 0;
            // Waits for buffer credit. Setup falls through to the same check as a status reply:
            // enough credit returns to the sender, otherwise it polls in 100 ms with a 5 s
            // timeout. Each poll sends queryStatus and polls again after 1.3 s; for protocols
            // other than 16 the trailing 119 query refreshes the credit.
            case 537989632:
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            return 0;
                        case 2130706675:
                            failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                            return 1;
                        case 2130706676:
                            if (!queryStatus(false)) {
                                failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            } else {
                                this.mMainFsm.startPollTimer(1300L);
                            }
                            return 1;
                        default:
                            return 0;
                    }
                }
                // When the printer ignores buffer size, the credit is set high enough for any
                // chunk of up to 50000 bytes to go out without waiting.
                if (ignoresBufferSize()) {
                    this.mSentBytes = 50000;
                }
                if (this.mSentBytes >= this.mCurrentPackage.size()) {
                    this.mMainFsm.gotoState(537989376);
                } else {
                    this.mMainFsm.startPollTimer(100L);
                    this.mMainFsm.startTimeout(5000L);
                }
                return 0;
            // End of data for one copy. Setup reports Info and DataEnded, then polls status.
            // Teardown stops all three timers. The check timer event completes the job when every
            // copy is done, and otherwise fails it by status.
            case 537993472: {
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            notifyProgress(IDzPrinter.GeneralProgress.Info, this.mPendingData);
                            onPrintProgress(this.mPrinterAddress, this.mPendingData, IDzPrinter.PrintProgress.DataEnded, this.mCopyIndex);
                            this.mMainFsm.startPollTimer(100L);
                            this.mMainFsm.startTimeout(5000L);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            this.mMainFsm.stopCheckTimer();
                            break;
                        case 2130706675:
                            failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                            return 1;
                        case 2130706676:
                            if (!queryStatus(false)) {
                                failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            } else {
                                this.mMainFsm.startPollTimer(1300L);
                            }
                            return 1;
                        case 2130706677:
                            if (this.mCopyIndex >= this.mCopies) {
                                notifyProgress(IDzPrinter.GeneralProgress.Success, this.mPendingData);
                                onPrintProgress(this.mPrinterAddress, this.mPendingData, IDzPrinter.PrintProgress.Success, this.mCopyIndex);
                                this.mMainFsm.gotoState(536936448);
                            } else if (!handlePrinterError(this.mLastError)) {
                                failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            }
                            return 1;
                        default:
                            break;
                    }
                    return 0;
                }
                byte status = this.mLastError;
                // Status 1 or 2 stops the timeout and the check timer but keeps polling every 200
                // ms, so the wait has no limit while the printer reports them.
                if (status != 1 && status != 2) {
                    // Codes 30, 33 and 39 keep polling and arm the 10 s check timer once, and any
                    // other code above 11 fails the job. Remaining codes count the copy as
                    // printed.
                    if (status != 30 && status != 33 && status != 39) {
                        if (!handlePrinterError(status)) {
                            notifyProgress(IDzPrinter.GeneralProgress.Success, this.mPendingData);
                            onPrintProgress(this.mPrinterAddress, this.mPendingData, IDzPrinter.PrintProgress.Success, this.mCopyIndex);
                            int next;
                            // After the last copy, one queued print (code 256) is replayed
                            // straight away, otherwise the machine returns to connected. With
                            // copies left, sending restarts at the job's first chunk, for example
                            // index 1 of 2 becomes -2, and waits for credit.
                            if (this.mCopyIndex >= this.mCopies) {
                                if (replayPending(256, false) <= 0) {
                                    this.mMainFsm.gotoState(536936448);
                                    return 1;
                                }
                                next = 537920000;
                            } else {
                                if ((this.mCurrentPackage = this.mCurrentJob.first()) == null) {
                                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                                    return 1;
                                }
                                this.mCopyIndex = -(this.mCopyIndex + 1);
                                next = 537989632;
                            }
                            this.mMainFsm.gotoState(next);
                        }
                    } else {
                        this.mMainFsm.stopTimeout();
                        this.mMainFsm.startPollTimer(200L);
                        if (!this.mMainFsm.isCheckTimerActive()) {
                            this.mMainFsm.startCheckTimer(10000L);
                        }
                    }
                } else {
                    this.mMainFsm.stopTimeout();
                    this.mMainFsm.startPollTimer(200L);
                    this.mMainFsm.stopCheckTimer();
                }
                return 1;
            }
            // Covers raw data jobs as a whole. A cancel with bit 0x800 returns to connected,
            // disconnect or adapter-off go to idle, and a close of the current device goes to
            // reconnect-wait. Each outcome is reported to both the callback and the listener.
            case 538116096:
                if (what != 2) {
                    if (what == 8 || what == 3145728) {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                        notifyProgress(progress, this.mCurrentJob);
                        onSendDataProgress(this.mCurrentJob, progress);
                        this.mMainFsm.gotoState(16777216);
                        return 1;
                    }
                    if (what == 9437184) {
                        if (isCurrentDevice(obj)) {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                            notifyProgress(progress, this.mCurrentJob);
                            onSendDataProgress(this.mCurrentJob, progress);
                        }
                        this.mMainFsm.gotoState(33554432);
                        return 1;
                    }
                    switch (what) {
                        case 2130706673:
                            setState(IDzPrinter.PrinterState.Working);
                            acquireWakeLock();
                            break;
                        case 2130706674:
                            notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mCurrentJob);
                            releaseWakeLock(false);
                            this.mCurrentJob = null;
                            this.mCurrentPackage = null;
                            break;
                        default:
                            break;
                    }
                } else if ((0x800 & arg) != 0) {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                    notifyProgress(progress, this.mCurrentJob);
                    onSendDataProgress(this.mCurrentJob, progress);
                    this.mMainFsm.gotoState(536936448);
                    return 1;
                }
                return 0;
            // Sender for raw jobs. Setup takes the job from the PackageRequest; each poll writes
            // chunks while the credit lasts and waits in 538120704 otherwise. When all chunks are
            // out, a DataCallback waits for the printer's answer in 538120960, and any other
            // callback gets Success at once.
            case 538120448:
                switch (what) {
                    case 10485760:
                        if (arg != 0) {
                            this.mMainFsm.startPollTimer(0L);
                        } else {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                            notifyProgress(progress, this.mCurrentJob);
                            onSendDataProgress(this.mCurrentJob, progress);
                            this.mMainFsm.gotoState(536936448);
                        }
                        return 1;
                    case 2130706673:
                        if (obj instanceof PackageRequest) {
                            PrinterRequest request = (PackageRequest) obj;
                            this.mProgressCallback = request.callback;
                            this.mCurrentPackage = (this.mCurrentJob = (CommandPackage.Job) request.target).first();
                        } else {
                            this.mCurrentJob = null;
                            this.mCurrentPackage = null;
                        }
                        if (this.mCurrentPackage == null) {
                            this.mMainFsm.gotoState(536936448);
                            break;
                        }
                        this.mMainFsm.startPollTimer(0L);
                        break;
                    case 2130706674:
                        this.mMainFsm.stopPollTimer();
                        break;
                    case 2130706676: {
                        CommandPackage.Chunk chunk = this.mCurrentPackage;
                        int next;
                        IDzPrinter.GeneralProgress progress;
                        if (chunk == null) {
                            notifyProgress(IDzPrinter.GeneralProgress.Info, this.mCurrentJob);
                            // Without a DataCallback there is no answer to wait for, so Success
                            // follows the last write.
                            if (!(this.mProgressCallback instanceof IDzPrinter.DataCallback)) {
                                progress = IDzPrinter.GeneralProgress.Success;
                                notifyProgress(progress, this.mCurrentJob);
                                onSendDataProgress(this.mCurrentJob, progress);
                                this.mMainFsm.gotoState(536936448);
                                return 1;
                            }
                            next = 538120960;
                        } else {
                            if (this.mSentBytes >= chunk.size()) {
                                // Start is reported only before the job's first chunk.
                                if (this.mCurrentPackage == this.mCurrentJob.first()) {
                                    IDzPrinter.GeneralProgress startProgress = IDzPrinter.GeneralProgress.Start;
                                    notifyProgress(startProgress, this.mCurrentJob);
                                    onSendDataProgress(this.mCurrentJob, startProgress);
                                }
                                if (writePackage(this.mCurrentPackage)) {
                                    this.mSentBytes -= this.mCurrentPackage.size();
                                    this.mCurrentPackage = this.mCurrentPackage.next();
                                    if (this.mBleLink == null) {
                                        this.mMainFsm.startPollTimer(0L);
                                    }
                                    return 1;
                                }
                                progress = IDzPrinter.GeneralProgress.Failed;
                                notifyProgress(progress, this.mCurrentJob);
                                onSendDataProgress(this.mCurrentJob, progress);
                                this.mMainFsm.gotoState(536936448);
                                return 1;
                            }
                            next = 538120704;
                        }
                        this.mMainFsm.gotoState(next);
                        return 1;
                    }
                    default:
                        break;
                }
                return 0;
            // Waits for credit during a raw job. Each poll sends only the buffer-size query 119
            // and polls again after 1.3 s. A 60 s timeout applies while the credit stays short.
            case 538120704:
                if (what != 268435456) {
                    switch (what) {
                        case 2130706673:
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            this.mMainFsm.stopPollTimer();
                            return 0;
                        case 2130706675: {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                            notifyProgress(progress, this.mCurrentJob);
                            onSendDataProgress(this.mCurrentJob, progress);
                            this.mMainFsm.gotoState(536936448);
                            return 1;
                        }
                        case 2130706676: {
                            CommandPackage command = new CommandPackage();
                            if (!(command.addCommand((byte) 119) && writePackage(command))) {
                                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                                notifyProgress(progress, this.mCurrentJob);
                                onSendDataProgress(this.mCurrentJob, progress);
                                this.mMainFsm.gotoState(536936448);
                            } else {
                                this.mMainFsm.startPollTimer(1300L);
                            }
                            return 1;
                        }
                        default:
                            return 0;
                    }
                }
                if (ignoresBufferSize()) {
                    this.mSentBytes = 50000;
                }
                if (this.mSentBytes >= this.mCurrentPackage.size()) {
                    this.mMainFsm.gotoState(538120448);
                } else {
                    this.mMainFsm.startPollTimer(100L);
                    this.mMainFsm.startTimeout(60000L);
                }
                return 1;
            // Waits up to 5 s for the printer's answer to a raw job.
            case 538120960: {
                if (what != 536870912) {
                    switch (what) {
                        case 2130706673:
                            this.mMainFsm.startTimeout(5000L);
                            break;
                        case 2130706674:
                            this.mMainFsm.stopTimeout();
                            break;
                        case 2130706675: {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                            notifyProgress(progress, this.mCurrentJob);
                            onSendDataProgress(this.mCurrentJob, progress);
                            this.mMainFsm.gotoState(536936448);
                            return 1;
                        }
                        default:
                            break;
                    }
                    return 0;
                }
                DataPackage readPackage = this.mReadPackage;
                // The -128 echo is skipped; any other package is the answer, and its payload goes
                // to the DataCallback before Success.
                if (readPackage.command != -128) {
                    IDzPrinter.ProgressCallback callback = this.mProgressCallback;
                    if (callback instanceof IDzPrinter.DataCallback) {
                        ((IDzPrinter.DataCallback) callback).onData(readPackage.payload());
                    }
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Success;
                    notifyProgress(progress, this.mCurrentJob);
                    onSendDataProgress(this.mCurrentJob, progress);
                    this.mMainFsm.gotoState(536936448);
                }
                return 1;
            }
            case 539033600:
                return handleWorkingEvent(what, arg);
            // Settings state. It builds one CommandPackage from the Bundle in the SettingsRequest,
            // then adds 79 unless the protocol is 16, and finally the buffer-size query 119. The
            // buffer-size reply counts as success and moves to the params refresh 539033600, which
            // reads the new values back. A failed build or write reports Failed and returns to
            // connected.
            case 539099136:
                if (what != 2) {
                    if (what == 8 || what == 3145728) {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                        notifyProgress(progress, this.mSettingsBundle);
                        onSetParamProgress(this.mPrinterAddress, progress);
                        this.mMainFsm.gotoState(16777216);
                        return 1;
                    }
                    if (what == 9437184) {
                        if (isCurrentDevice(obj)) {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                            notifyProgress(progress, this.mSettingsBundle);
                            onSetParamProgress(this.mPrinterAddress, progress);
                        }
                        this.mMainFsm.gotoState(33554432);
                        return 1;
                    }
                    if (what == 268435456) {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Success;
                        notifyProgress(progress, this.mSettingsBundle);
                        onSetParamProgress(this.mPrinterAddress, progress);
                        this.mMainFsm.gotoState(539033600);
                        return 1;
                    }
                    switch (what) {
                        case 2130706673:
                            if (obj instanceof SettingsRequest) {
                                PrinterRequest request = (SettingsRequest) obj;
                                this.mProgressCallback = request.callback;
                                Bundle settings = (Bundle) request.target;
                                this.mSettingsBundle = settings;
                                CommandPackage command = new CommandPackage();
                                // Each setter is added only for a value of 0 or more; getInt
                                // returns -1 for absent keys.
                                int density = settings.getInt("PRINT_DENSITY", -1);
                                boolean written;
                                done: {
                                    failed: {
                                        if (density < 0 || command.addByteCommand((byte) 67, (byte) density)) {
                                            int speed = settings.getInt("PRINT_SPEED", -1);
                                            if (speed < 0 || command.addByteCommand((byte) 68, (byte) speed)) {
                                                int gapType = settings.getInt("GAP_TYPE", -1);
                                                if (gapType < 0 || command.addByteCommand((byte) 66, (byte) gapType)) {
                                                    // Gap length prefers GAP_LENGTH_01MM. GAP_LENGTH_PX
                                                    // is converted to 0.01 mm as px * 2540 / DPI; for
                                                    // example, 24 px at 203 DPI gives 60960 / 203 = 300,
                                                    // that is 3 mm.
                                                    int gapLength = settings.getInt("GAP_LENGTH_01MM", -1);
                                                    if (gapLength < 0) {
                                                        gapLength = settings.getInt("GAP_LENGTH_PX", -1);
                                                        if (gapLength >= 0) {
                                                            gapLength = gapLength * 2540 / this.mCurrentParams.printerDPI;
                                                        }
                                                    }
                                                    if (gapLength >= 0) {
                                                        // Values above 16383 are sent as three bytes, with
                                                        // the top two bits of the first byte set, and capped
                                                        // at 4194303. For example, 20000 (0x4E20) goes out
                                                        // as 0xC0 0x4E 0x20. Smaller values use the two-byte
                                                        // form.
                                                        if (gapLength > 16383) {
                                                            int length = Math.min(gapLength, 4194303);
                                                            if (!command.addBytesCommand((byte) 69,
                                                                    new byte[]{(byte) (length >>> 16 | 0xc0),
                                                                    (byte) (length >>> 8), (byte) length})) {
                                                                break failed;
                                                            }
                                                        } else if (!command.addShortCommand((byte) 69, (short) gapLength, true)) {
                                                            break failed;
                                                        }
                                                    }
                                                    int motorMode = settings.getInt("MOTOR_MODE", -1);
                                                    if (motorMode < 0 || command.addByteCommand((byte) 71, (byte) motorMode)) {
                                                        int autoPowerOff = settings.getInt("AUTO_POWEROFF", -1);
                                                        if (autoPowerOff < 0 || command.addShortCommand((byte) 72, (short) autoPowerOff, true)) {
                                                            int language = settings.getInt("LANGUAGE", -1);
                                                            if ((language < 0 || command.addByteCommand((byte) 73, (byte) language))
                                                                    && (this.mDeviceInfo.protocol == 16 || command.addCommand((byte) 79))
                                                                    && command.addCommand((byte) 119)) {
                                                                written = writePackage(command);
                                                                break done;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    written = false;
                                }
                                if (written) {
                                    setState(IDzPrinter.PrinterState.Working);
                                    acquireWakeLock();
                                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Start;
                                    notifyProgress(progress, this.mSettingsBundle);
                                    onSetParamProgress(this.mPrinterAddress, progress);
                                    this.mMainFsm.startTimeout(5000L);
                                    break;
                                }
                                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                                notifyProgress(progress, this.mSettingsBundle);
                                onSetParamProgress(this.mPrinterAddress, progress);
                            }
                            this.mMainFsm.gotoState(536936448);
                            break;
                        case 2130706674:
                            notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mSettingsBundle);
                            releaseWakeLock(false);
                            this.mMainFsm.stopTimeout();
                            this.mSettingsBundle = null;
                            break;
                        case 2130706675: {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                            notifyProgress(progress, this.mSettingsBundle);
                            onSetParamProgress(this.mPrinterAddress, progress);
                            this.mMainFsm.gotoState(536936448);
                            return 1;
                        }
                        default:
                            break;
                    }
                } else {
                    // Cancel message: a request carried in obj gets Cancelled. Bit 0x400 reports
                    // the running settings job as cancelled, and bit 0x800 with a PackageRequest
                    // reports a cancelled data send.
                    if (obj instanceof PrinterRequest) {
                        PrinterRequest request = (PrinterRequest) obj;
                        IDzPrinter.ProgressCallback callback = request.callback;
                        if (callback != null) {
                            callback.onProgress(IDzPrinter.GeneralProgress.Cancelled, request.target);
                        }
                    }
                    if ((arg & 0x400) != 0) {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                        notifyProgress(progress, this.mSettingsBundle);
                        onSetParamProgress(this.mPrinterAddress, progress);
                        return 1;
                    }
                    if ((0x800 & arg) != 0 && obj instanceof PackageRequest) {
                        onSendDataProgress((CommandPackage.Job) ((PackageRequest) obj).target, IDzPrinter.GeneralProgress.Cancelled);
                        return 1;
                    }
                }
                return 0;
            default:
                return 0;
        }
        // Reached after a connect was taken by idle or by the connected state for the same
        // printer.
        return 3;
    }

    /**
     * Posts again the queued messages whose code shares a bit with mask. With all false, only the
     * oldest match is posted and the count is 0 or 1. With all true, the list is walked from the
     * newest end and every match is posted. The list is reset to null once it is empty.
     */
    public final int replayPending(int mask, boolean all) {
        ArrayList<Message> list = this.mPendingMessages;
        int count = 0;
        if (list == null) {
            return 0;
        }
        if (!all) {
            Iterator<Message> iterator = list.iterator();
            while (iterator.hasNext()) {
                Message message = iterator.next();
                if ((message.what & mask) != 0) {
                    this.mPendingMessages.remove(message);
                    resendMessage(message);
                    count = 1;
                    break;
                }
            }
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                Message message = this.mPendingMessages.get(i);
                if ((message.what & mask) != 0) {
                    this.mPendingMessages.remove(i);
                    resendMessage(message);
                    count++;
                }
            }
        }
        if (this.mPendingMessages.size() <= 0) {
            this.mPendingMessages = null;
        }
        return count;
    }

    /**
     * Builds and writes one query package; flags 0 sends only 120, the basic info query. Bit 1
     * adds the full query list and bit 2 the extra queries, and both end with 119, so the
     * buffer-size reply, which posts 268435456, marks the end of the batch. Returns false if a
     * command does not fit or the write fails.
     */
    public final boolean checkPrinterCapability(int flags) {
        CommandPackage command = new CommandPackage();
        if (flags == 0) {
            if (!command.addCommand((byte) 120)) {
                return false;
            }
            return writePackage(command);
        }
        int info = flags & 1;
        if (info != 0) {
            if (!command.addCommand((byte) 120) || !command.addCommand((byte) 121) || !command.addCommand((byte) 122) || !command.addCommand((byte) 124) || !command.addCommand((byte) 125) || !command.addCommand((byte) 113) || !command.addCommand((byte) 114) || !command.addCommand((byte) 117) || !command.addCommand((byte) 67) || !command.addCommand((byte) 68) || !command.addCommand((byte) 66) || !command.addCommand((byte) 69) || !command.addCommand((byte) 71) || !command.addCommand((byte) 72) || !command.addCommand((byte) 73) || !command.addCommand((byte) 82) || !command.addCommand((byte) 87) || !command.addCommand((byte) 89)) {
                return false;
            }
        }
        int extra = flags & 2;
        if (extra != 0) {
            if (!command.addByteCommand((byte) 121, (byte) 83) || !command.addByteCommand((byte) 121, (byte) 68) || !command.addByteCommand((byte) Byte.MIN_VALUE, Byte.MAX_VALUE) || !command.addCommand((byte) -125) || !command.addByteCommand((byte) -124, (byte) 0) || !command.addByteCommand((byte) Byte.MIN_VALUE, (byte) 0)) {
                return false;
            }
        }
        if (!command.addCommand((byte) 119)) {
            return false;
        }
        // Start step for the 121 replies. The full list holds one 121 (device name) and the extra
        // list two (serial number, then manufacture date). With flags 255 the step goes 1, 2, 3;
        // with bit 2 alone it starts at 2 and fills only serial and date.
        this.mParseStep = info != 0 ? (byte) 1 : extra != 0 ? (byte) 2 : (byte) 0;
        return writePackage(command);
    }

    public IDzPrinterEx.PrinterParams getParams() {
        IDzPrinterEx.PrinterParams params;
        synchronized (lock) {
            params = this.mCurrentParams;
        }
        return params;
    }

    public final IDzPrinter.PrinterAddress findAddress(String mac) {
        return resolveSppAddress(null, mac);
    }

    public final IDzPrinter.Listener getListener() {
        IDzPrinter.Listener listener;
        synchronized (lock) {
            listener = isRunning() ? this.mListener : null;
        }
        return listener;
    }

    public final IDzPrinter.PrinterAddress resolveSppAddress(String name, String mac) {
        return resolveDevice(name, mac, IDzPrinter.AddressType.SPP);
    }

    /**
     * Closes the SPP socket and the BLE link under lock. Only the SPP path posts 9437184 with the
     * socket's address, so states learn of the loss through the message queue. With nothing open
     * it does nothing.
     */
    public final void closeSocket() {
        synchronized (lock) {
            BluetoothSocket socket = this.mSocket;
            if (socket != null) {
                IDzPrinter.PrinterAddress address = resolveSppAddress(null, BluetoothUtils.getAddress(socket.getRemoteDevice()));
                BluetoothUtils.closeSocket(this.mSocket);
                this.mSocket = null;
                this.mInputStream = null;
                this.mOutputStream = null;
                this.mSppLink = null;
                sendMessageWithObject(9437184, address);
            }
            BleConnection bleLink = this.mBleLink;
            if (bleLink != null) {
                bleLink.close();
                this.mBleLink = null;
            }
        }
    }

    /**
     * Reuses the current or target PrinterAddress when its MAC matches, so reports carry the same
     * object and name the caller used; otherwise it builds one with the cached name.
     */
    public final IDzPrinter.PrinterAddress resolveDevice(String name, String mac, IDzPrinter.AddressType addressType) {
        synchronized (lock) {
            if (this.mPrinterAddress != null && this.mPrinterAddress.matchesAddress(mac)) {
                return this.mPrinterAddress;
            }
            if (this.mTargetAddress != null && this.mTargetAddress.matchesAddress(mac)) {
                return this.mTargetAddress;
            }
        }
        return resolveDeviceName(new IDzPrinter.PrinterAddress(name, mac, addressType), false);
    }

    public final IDzPrinter.PrinterAddress getPrinterAddress() {
        IDzPrinter.PrinterAddress address;
        synchronized (lock) {
            address = this.mPrinterAddress;
        }
        return address;
    }

    /**
     * Makes mPendingParams the current params when they differ, then gives mPendingParams its own
     * clone so later replies do not change the published object. Listeners hear of the change
     * outside the lock. Returns false when nothing changed or no printer is chosen.
     */
    public final boolean applyPendingParams() {
        IDzPrinterEx.PrinterParams oldParams;
        IDzPrinterEx.PrinterParams newParams;
        synchronized (lock) {
            if (this.mPrinterAddress == null) {
                return false;
            }
            IDzPrinterEx.PrinterParams pending = this.mPendingParams;
            if (pending == null) {
                return false;
            }
            if (this.mCurrentParams.equals(pending)) {
                return false;
            }
            oldParams = this.mCurrentParams;
            newParams = this.mPendingParams;
            this.mCurrentParams = newParams;
            this.mPendingParams = newParams.clone();
        }
        onPrinterParamChanged(this.mPrinterAddress, oldParams, newParams);
        return true;
    }

    /**
     * Resolves a MAC seen during discovery to an entry, but only if its name passes the
     * printer-name check and BLE support matches its type.
     */
    public final IDzPrinterEx.DeviceInfo createDiscoveredDevice(String mac, Integer rssi) {
        IDzPrinter.PrinterAddress address = resolveSppAddress(null, mac);
        if (address == null) {
            return null;
        }
        if (!BluetoothUtils.isPrinterName(address.shownName)) {
            return null;
        }
        if (address.addressType == IDzPrinter.AddressType.BLE && !DzApplication.isBleSupported()) {
            return null;
        }
        return new IDzPrinterEx.DeviceInfo(address, address.addressType, rssi);
    }

    /**
     * Only protocol 513 gets a PackageListener on the link; every other protocol gets null.
     */
    public final Connection.Listener createConnectionListener() {
        if (this.mDeviceInfo.protocol != 513) {
            return null;
        }
        return new PackageListener(this);
    }

    /**
     * True when the bond machine's pairing request is for the printer being connected.
     * Bond-before-connect teardown uses it so that only that pairing is cancelled.
     */
    public final boolean isPendingConnectMatch() {
        boolean matched;
        synchronized (lock) {
            IDzPrinter.PrinterAddress address = this.mPrinterAddress;
            if (address == null) {
                return false;
            }
            DeviceRequest request = this.mPendingConnect;
            if (request == null) {
                return false;
            }
            matched = address.equals(request.device);
        }
        return matched;
    }

    /**
     * Cancels queued messages that match mask and reports reason for each. It walks from the end
     * so removals keep indices valid, and the list becomes null when empty.
     */
    public final void cancelPendingMessages(int mask, IDzPrinter.GeneralProgress reason) {
        if (this.mPendingMessages == null) {
            return;
        }
        for (int i = this.mPendingMessages.size() - 1; i >= 0; i--) {
            Message msg = this.mPendingMessages.get(i);
            if ((msg.what & mask) != 0) {
                this.mPendingMessages.remove(i);
                cancelMessage(msg, reason);
            }
        }
        if (this.mPendingMessages.size() <= 0) {
            this.mPendingMessages = null;
        }
    }

    /**
     * True for Bluetooth addresses whose printer sets bit 0 of softwareFlags; the senders then
     * skip waiting for buffer credit.
     */
    public final boolean ignoresBufferSize() {
        IDzPrinter.PrinterAddress address = this.mPrinterAddress;
        return (address == null ? false : IDzPrinter.AddressType.isBluetooth(address.addressType)) && (this.mCurrentParams.softwareFlags & 1) != 0;
    }

    /**
     * Translates bond broadcasts. 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and
     * BOND_BONDED, sent as 6291456, 4194304 and 5242880; 10000 goes to the bond machine as
     * 7340032. Progress info is reported only when a machine handled the event.
     */
    public final void onBondStateChanged(BluetoothDevice device, int bondState) {
        if (bondState != 10000) {
            switch (bondState) {
                case 10: {
                    // Unbonding goes to the main machine first and then to the bond machine, so
                    // both always see it.
                    boolean mainHandled = this.mMainFsm.dispatch(6291456, 0, device) != 0;
                    if (this.mBondFsm.dispatch(6291456, 0, device) != 0 || mainHandled) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceUnbonded, resolveSppAddress(device.getName(), BluetoothUtils.getAddress(device)));
                        return;
                    }
                    break;
                }
                case 11:
                    if (this.mBondFsm.dispatch(4194304, 0, device) != 0) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonding, resolveSppAddress(device.getName(), BluetoothUtils.getAddress(device)));
                        return;
                    }
                    break;
                case 12:
                    if (this.mBondFsm.dispatch(5242880, 0, device) != 0) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonded, resolveSppAddress(device.getName(), BluetoothUtils.getAddress(device)));
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else {
            this.mBondFsm.dispatch(7340032, 0, device);
        }
    }

    /**
     * Takes a screen-bright wake lock once, set to keep the screen on for a while after release.
     * If one is already held, a pending delayed release is cancelled so the lock stays.
     */
    public final void acquireWakeLock() {
        synchronized (lock) {
            if (this.mWakeLock == null) {
                try {
                    this.mWakeLock = ((PowerManager) this.mContext.getSystemService("power")).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LOG.tag);
                    this.mWakeLock.acquire();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else if (this.mWakeLockRelease != null) {
                removeCallbacks(this.mWakeLockRelease);
                this.mWakeLockRelease = null;
            }
        }
    }

    /**
     * Reports a dropped message. The request's callback gets progress, then the listener hook
     * matching the code runs: connect or reconnect as a Disconnected state, 256 as a print failure
     * with reason Cancelled, 1024 and 2048 as settings or data progress, 65536 as bond progress,
     * and 131072 or 262144 as discovery progress.
     */
    public final void cancelMessage(Message msg, IDzPrinter.GeneralProgress progress) {
        if (LOG.isDebug()) {
            LOG.debugFormat("DzPrinter.onCancelMessage(%s)", msg.toString());
        }
        Object obj = msg.obj;
        if (obj instanceof PrinterRequest) {
            PrinterRequest req = (PrinterRequest) obj;
            if (req.callback != null) {
                req.callback.onProgress(progress, req.target);
            }
        }
        int what = msg.what;
        if (what != 4 && what != 16) {
            if (what != 256) {
                if (what != 1024) {
                    if (what != 2048) {
                        if (what != 65536) {
                            if (what == 131072 || what == 262144) {
                                onDeviceDiscovery(progress, null);
                            }
                        } else if (obj instanceof DeviceRequest) {
                            onBondProgress(((DeviceRequest) obj).device, progress);
                            return;
                        }
                    } else if (obj instanceof PackageRequest) {
                        onSendDataProgress((CommandPackage.Job) ((PackageRequest) obj).target, progress);
                        return;
                    }
                } else {
                    IDzPrinter.PrinterAddress address = this.mPrinterAddress;
                    if (address != null) {
                        onSetParamProgress(address, progress);
                        return;
                    }
                }
            } else {
                IDzPrinter.PrinterAddress address = this.mPrinterAddress;
                if (address != null && obj instanceof BitmapRequest) {
                    onPrintProgress(address, ((BitmapRequest) obj).target, IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Cancelled);
                    return;
                }
            }
        } else if (obj instanceof ConnectRequest) {
            onStateChange(resolveDeviceName((IDzPrinter.PrinterAddress) ((ConnectRequest) obj).target, false), IDzPrinter.PrinterState.Disconnected);
        }
    }

    /**
     * Queues one bitmap as message 256. Refuses a null bitmap, a stopped thread, or a missing
     * connect target. Printing starts only when the connected state replays the request.
     */
    public boolean printBitmap(Bitmap bitmap, Bundle bundle, IDzPrinter.ProgressCallback callback) {
        if (bitmap == null) {
            return false;
        }
        synchronized (lock) {
            if (!isRunning()) {
                return false;
            }
            if (this.mTargetAddress == null) {
                return false;
            }
        }
        return sendMessageWithObject(256, new BitmapRequest(bitmap, bundle, callback));
    }

    /**
     * Parses one printer reply into mPendingParams or status fields, then posts it as 536870912 so
     * the machine sees it; reply 119 instead posts only 268435456. Replies 112 (for protocol 16),
     * 119 and the long form of 120 post 268435456, the event that the handshake and status states
     * wait for.
     */
    public final void handlePackage(DataPackage pkg) {
        DataPackage.Reader reader = pkg.reader();
        byte command = pkg.command;
        switch (command) {
            // An echo of -128 whose first byte is -127 switches back to the default start char.
            case -128:
                if (reader.readByte() == -127) {
                    DataPackage.resetStartChar();
                    Logger log = LOG;
                    if (log.isDebug()) {
                        log.debug("This printer supported command package start char is "
                                + HexNumber.format(DataPackage.startChar, true, CommonUtils.HexPrefix.WithOx));
                    }
                }
                break;
            case 82:
                this.mPendingParams.setStatusInfo(reader.readRemaining());
                break;
            case 87:
                this.mPendingParams.setWorkInfo(reader.readRemaining());
                break;
            case 89:
                this.mPendingParams.setExtInfo(reader.readRemaining());
                break;
            case 117:
                this.mPendingParams.deviceSeries = reader.readString();
                break;
            case -125:
                this.mPendingParams.deviceStatus = reader.readByte() & 0xff;
                break;
            // deviceFlags comes first. When fewer than four bytes follow, capabilities is derived
            // as deviceFlags & 0x30 | 1; for example, flags 0x34 give 0x31.
            case -124:
                this.mPendingParams.deviceFlags = reader.readInt();
                if (reader.remaining() >= 4) {
                    this.mPendingParams.capabilities = reader.readInt();
                } else {
                    IDzPrinterEx.PrinterParams params = this.mPendingParams;
                    params.capabilities = params.deviceFlags & 0x30 | 1;
                }
                break;
            case 124:
                this.mPendingParams.hardwareVersion = reader.readString();
                break;
            case 125:
                parseAddressInfo(pkg);
                break;
            case 66:
                this.mPendingParams.gapType = reader.readByte() & 0xff;
                break;
            case 67:
                this.mPendingParams.printDensity = reader.readByte() & 0xff;
                break;
            case 68:
                this.mPendingParams.printSpeed = reader.readByte() & 0xff;
                break;
            case 69:
                this.mPendingParams.gapLength = reader.readWord();
                break;
            case 71:
                this.mPendingParams.motorMode = reader.readByte() & 0xff;
                break;
            case 72:
                this.mPendingParams.autoPowerOff = reader.readWord();
                break;
            case 73:
                this.mPendingParams.language = reader.readByte() & 0xff;
                break;
            // For protocol 16 the status byte ends the query. Other protocols wait for the 119
            // reply that queryStatus appends.
            case 112:
                this.mLastError = reader.readByte();
                if (this.mDeviceInfo.protocol != 16) {
                    break;
                }
                sendEmptyMessage(268435456);
                break;
            case 113:
                this.mPendingParams.printerDPI = reader.readShort();
                this.mDeviceInfo.printerDPI = this.mPendingParams.printerDPI;
                break;
            case 114:
                this.mPendingParams.printerWidth = reader.readShort();
                break;
            case 119: {
                // Credit is the reported word times 500 bytes, for example 8 gives 4000. The early
                // return skips posting the package itself.
                this.mSentBytes = (reader.readWord() & 0xffff) * 500;
                Logger log = LOG;
                if (log.isWarn() && (pkg.length() >= 2 && pkg.data[1] != 0
                        || pkg.length() >= 3 && pkg.data[2] != 0)) {
                    log.warn("CMD_BUFFER_SIZE with ERROR: " + CommonUtils.toHexString(pkg.data));
                }
                sendEmptyMessage(268435456);
                return;
            }
            case 120:
                // Replies longer than 10 bytes carry the full info block, and shorter ones only
                // the device type. Any parse error sets the model series to 0.
                if (pkg.length() > 10) {
                    try {
                        this.mPendingParams.deviceType = reader.readByte() & 0xff;
                        reader.readWord();
                        int infoVersion = reader.readByte() & 0xff;
                        // Info version 2 or later uses a 4-byte softwareFlags field and adds speed
                        // and gap ranges. Earlier versions use 2 bytes and leave both ranges at 0.
                        if (infoVersion >= 2) {
                            this.mPendingParams.softwareFlags = reader.readInt();
                        } else {
                            this.mPendingParams.softwareFlags = reader.readShort();
                        }
                        String charset;
                        // Bit 1 of softwareFlags selects GBK for the text fields, otherwise UTF-8.
                        if ((this.mPendingParams.softwareFlags & 2) != 0) {
                            charset = "GBK";
                        } else {
                            charset = "UTF-8";
                        }
                        HexNumber model = new HexNumber(reader.readInt());
                        BluetoothUtils.ModelInfo info = this.mDeviceInfo;
                        int modelValue = model.value;
                        // The model int packs the series in its top 16 bits and the protocol in
                        // bits 8 to 15, read as a signed byte; for example, 0x00051000 gives
                        // series 5 and protocol 16.
                        info.series = (short) (modelValue >>> 16);
                        info.protocol = (short) (byte) (modelValue >>> 8);
                        this.mPendingParams.deviceSeries = reader.readText(charset);
                        this.mPendingParams.deviceName = reader.readText(charset);
                        this.mPendingParams.addressType = reader.readByte();
                        this.mPendingParams.deviceAddress = StringUtils.toMacAddress(reader.readBytes(6));
                        this.mPendingParams.printerDPI = reader.readShort() & 0xffff;
                        BluetoothUtils.ModelInfo deviceInfo = this.mDeviceInfo;
                        IDzPrinterEx.PrinterParams params = this.mPendingParams;
                        deviceInfo.printerDPI = params.printerDPI;
                        params.printerWidth = 0xffff & reader.readShort();
                        String versionText = HexNumber.byteToHex(reader.readByte(), true);
                        // The version byte is written as two hex digits with a dot after the
                        // first, for example 0x24 gives "2.4".
                        this.mPendingParams.softwareVersion = versionText.substring(0, 1) + "." + versionText.substring(1);
                        this.mPendingParams.hardwareVersion = reader.readText(charset);
                        this.mPendingParams.densityRange = reader.readByte() & 0xff;
                        if (infoVersion >= 2) {
                            this.mPendingParams.speedRange = reader.readByte() & 0xff;
                            this.mPendingParams.gapRange = reader.readByte() & 0xff;
                        } else {
                            IDzPrinterEx.PrinterParams current = this.mPendingParams;
                            current.speedRange = 0;
                            current.gapRange = 0;
                        }
                        IDzPrinterEx.PrinterParams current = this.mPendingParams;
                        int flags = current.softwareFlags;
                        // Capabilities always include 0x400. They add 0x100 when softwareFlags bit
                        // 0 is set, and the bits of softwareFlags & 0xF0, which also set
                        // deviceFlags bit 0x10.
                        int capabilities = current.capabilities = 0x400 | ((flags & 1) != 0 ? 256 : 0);
                        if ((flags & 0xf0) != 0) {
                            current.capabilities = capabilities | flags & 0xf0;
                            current.deviceFlags |= 0x10;
                        }
                        // A DPI below 96 or a width below 16 also sets the series to 0.
                        if (current.printerDPI < 96 || current.printerWidth < 16) {
                            this.mDeviceInfo.series = 0;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        this.mDeviceInfo.series = 0;
                    }
                    sendEmptyMessage(268435456);
                    break;
                }
                this.mPendingParams.deviceType = reader.readByte() & 0xff;
                break;
            // Repeated 121 replies are told apart by the mParseStep that checkPrinterCapability
            // set. A step outside 1 to 3 ignores the reply.
            case 121: {
                byte step = this.mParseStep;
                if (step != 1) {
                    if (step != 2) {
                        if (step != 3) {
                            break;
                        }
                        this.mPendingParams.manufactureDate = reader.readString();
                        IDzPrinterEx.PrinterParams params = this.mPendingParams;
                        params.manufactureDate = StringUtils.trimText(params.manufactureDate);
                        this.mParseStep++;
                        break;
                    }
                    this.mPendingParams.serialNumber = reader.readString();
                    IDzPrinterEx.PrinterParams params = this.mPendingParams;
                    params.serialNumber = StringUtils.trimText(params.serialNumber);
                    this.mParseStep++;
                    break;
                }
                this.mPendingParams.deviceName = reader.readString();
                this.mParseStep++;
                break;
            }
            case 122: {
                String versionText = HexNumber.byteToHex(reader.readByte(), true);
                this.mPendingParams.softwareVersion = versionText.substring(0, 1) + "." + versionText.substring(1);
                break;
            }
            default:
                break;
        }
        sendMessageWithObject(536870912, pkg);
    }

    /**
     * Queues each bitmap from the provider as its own print request. It stops at the first
     * refusal, so earlier bitmaps may already be queued when false is returned. An empty or null
     * list returns false.
     */
    public boolean printImages(BitmapProvider provider, Bundle bundle, IDzPrinter.ProgressCallback callback) {
        if (provider == null) {
            return false;
        }
        synchronized (lock) {
            if (!isRunning()) {
                return false;
            }
            if (this.mTargetAddress == null) {
                return false;
            }
        }
        List<Bitmap> bitmaps = provider.getBitmaps();
        if (bitmaps != null && bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (!printBitmap(bitmap, bundle, callback)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Takes a connect request. Under lock it sets the callback, address type, chosen printer and
     * fresh params, then starts bond-before-connect with reset as its arg. createConnectRequest
     * only yields SPP or BLE, so the default branch is never taken for its requests.
     */
    public final void applyConnectResult(ConnectRequest request, int reset) {
        IDzPrinter.AddressType addressType;
        synchronized (lock) {
            this.mProgressCallback = request.callback;
            addressType = this.mAddressType = request.addressType;
            this.mCurrentParams = ParamsFactory.create(this.mPrinterAddress = resolveDeviceName((IDzPrinter.PrinterAddress) request.target, false));
        }
        switch (addressType) {
            case SPP:
            case BLE:
                this.mMainFsm.gotoStateWithArg(268500992, reset);
                break;
            default:
                break;
        }
    }

    /**
     * Blocks the caller, checking the state in waits of at most 100 ms until it equals
     * printerState. A negative timeout waits without limit. Otherwise it returns false once the
     * deadline passes; 4500 gives up about 4.5 s after the call.
     */
    public boolean waitForState(IDzPrinter.PrinterState printerState, long timeout) {
        long deadline = timeout >= 0 ? SystemClock.uptimeMillis() + timeout : timeout;
        while (printerState != getState()) {
            long wait = 100;
            if (deadline >= 0) {
                long remaining = deadline - SystemClock.uptimeMillis();
                if (remaining < 0) {
                    return false;
                }
                // When exactly 0 ms remain it waits 1 ms rather than 0.
                wait = remaining != 0 ? Math.min(remaining, 100L) : 1L;
            }
            this.mStateWaiter.waitFor(wait);
        }
        return true;
    }

    @Override
    public boolean print(BitmapProvider provider, Bundle bundle) {
        return printImages(provider, bundle, null);
    }

    /**
     * Reports to mProgressCallback. Start and Info keep the callback; every other progress is
     * final and clears it, so later reports for the same request are dropped.
     */
    public final void notifyProgress(IDzPrinter.GeneralProgress progress, Object obj) {
        IDzPrinter.ProgressCallback callback = this.mProgressCallback;
        if (callback != null) {
            callback.onProgress(progress, obj);
            switch (progress) {
                case Start:
                case Info:
                    break;
                default:
                    this.mProgressCallback = null;
                    break;
            }
        }
    }

    /**
     * Logs Failed and Timeout as warnings, and only when info logging is on. Forwards to the
     * listener only if it implements the extended Callback; the other listener hooks below follow
     * the same pattern.
     */
    @Override
    public void onSendDataProgress(CommandPackage.Job job, IDzPrinter.GeneralProgress progress) {
        Logger log = LOG;
        if (log.isInfo()) {
            switch (progress) {
                case Failed:
                case Timeout:
                    log.warnFormat("onSendDataProgress(%d, %s)", job.id(), progress);
                    break;
                default:
                    log.infoFormat("onSendDataProgress(%d, %s)", job.id(), progress);
                    break;
            }
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null && (listener instanceof IDzPrinterEx.Callback)) {
            ((IDzPrinterEx.Callback) listener).onSendDataProgress(job, progress);
        }
    }

    /**
     * Reports a failed print to the callback and the listener, then picks the next state from
     * what: 8 or 3145728 go to idle, 9437184 to reconnect-wait, and anything else, including 0,
     * back to connected.
     */
    public final void failPrint(IDzPrinter.PrintFailReason reason, int what) {
        notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mPendingData);
        onPrintProgress(this.mPrinterAddress, this.mPendingData, IDzPrinter.PrintProgress.Failed, reason);
        if (what != 8 && what != 3145728) {
            if (what != 9437184) {
                this.mMainFsm.gotoState(536936448);
                return;
            }
            this.mMainFsm.gotoState(33554432);
            return;
        }
        this.mMainFsm.gotoState(16777216);
    }

    @Override
    public void onBondProgress(IDzPrinter.PrinterAddress target, IDzPrinter.GeneralProgress progress) {
        Logger log = LOG;
        if (log.isInfo()) {
            switch (progress) {
                case Failed:
                case Timeout:
                    log.warnFormat("onBondProgress(%s, %s)", target, progress);
                    break;
                default:
                    log.infoFormat("onBondProgress(%s, %s)", target, progress);
                    break;
            }
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null && (listener instanceof IDzPrinterEx.Callback)) {
            ((IDzPrinterEx.Callback) listener).onBondProgress(target, progress);
        }
    }

    /**
     * Updates mState and notifies outside the lock. Connected2 stores Connected but always
     * notifies with Connected2, which re-announces an existing connection; other states notify
     * only on change. A listener that is not an extended Callback is not told about changes within
     * the same state group.
     */
    public final void setState(IDzPrinter.PrinterState state) {
        IDzPrinter.PrinterAddress printer;
        synchronized (lock) {
            IDzPrinter.PrinterState oldState = this.mState;
            if (state == IDzPrinter.PrinterState.Connected2) {
                this.mState = IDzPrinter.PrinterState.Connected;
                printer = this.mPrinterAddress;
            } else if (oldState != state) {
                this.mState = state;
                printer = this.mPrinterAddress;
            } else {
                printer = null;
            }
            if (!(this.mListener instanceof IDzPrinterEx.Callback) && oldState.group() == state.group()) {
                return;
            }
        }
        if (printer != null) {
            onStateChange(printer, state);
        }
    }

    /**
     * Cancels a queued or running print by adding mask bit 256.
     */
    @Override
    public void cancel() {
        addPendingMask(256);
    }

    @Override
    public boolean connect(IDzPrinter.PrinterAddress target) {
        return connectWithCallback(target, null);
    }

    /**
     * Link callbacks are acted on only when they come from the current SPP link, so an old reader
     * cannot close or feed a newer connection.
     */
    public final void onSppDisconnected(StreamConnection link) {
        if (isCurrentSppLink(link)) {
            closeSocket();
        }
    }

    @Override
    public boolean connectByMac(String mac) {
        return connectByAddress(mac, null);
    }

    public final void onSppPackage(StreamConnection link, DataPackage pkg) {
        if (isCurrentSppLink(link)) {
            handlePackage(pkg);
        }
    }

    /**
     * Detaches the listener and the singleton and drops queued messages. It then marks every code
     * below 0x100000 for cancel except 8 (1048575 with bit 8 cleared), releases the wake lock at
     * once, and posts 8 so the machine leaves any job for idle before the thread stops.
     */
    @Override
    public void quit() {
        synchronized (lock) {
            this.mListener = null;
        }
        synchronized (BluetoothPrinter.class) {
            if (this == sInstance) {
                sInstance = null;
            }
        }
        if (isRunning()) {
            removeAllMessages();
            synchronized (lock) {
                this.mPendingMask |= 1048575;
                this.mPendingMask &= -9;
            }
            releaseWakeLock(true);
            sendEmptyMessage(8);
            LOG.debug("DzPrinter.quit() ...");
        }
        super.quit();
    }

    public final void onSppNotify(StreamConnection link, String message) {
        isCurrentSppLink(link);
    }

    /**
     * Posts a connect and waits up to 4.5 s for Connected. If the state still reads Disconnected
     * and neither the params nor the defaults know a printer address, it returns false at once.
     * Any state other than Disconnected or Connecting returns true without waiting.
     */
    @Override
    public boolean connectAndWait(IDzPrinter.PrinterAddress target) {
        if (!connect(target)) {
            return false;
        }
        switch (getState()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && IDzPrinter.Defaults.getPrinter() == null) {
                    return false;
                }
                // falls through to wait for the connection
            case Connecting:
                if (!waitForState(IDzPrinter.PrinterState.Connected, 4500L)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * With immediate set, the lock is released and forgotten now. Otherwise a release is scheduled
     * 15 s later, replacing any earlier schedule, so a job that starts within that time keeps the
     * lock.
     */
    public final void releaseWakeLock(boolean immediate) {
        synchronized (lock) {
            if (this.mWakeLock != null) {
                if (this.mWakeLockRelease != null) {
                    removeCallbacks(this.mWakeLockRelease);
                }
                if (immediate) {
                    this.mWakeLock.release();
                    this.mWakeLock = null;
                    this.mWakeLockRelease = null;
                } else {
                    if (this.mWakeLockRelease == null) {
                        this.mWakeLockRelease = new WakeLockReleaser(this);
                    }
                    postDelayed(this.mWakeLockRelease, 15000L);
                }
            }
        }
    }

    @Override
    public boolean connectByMacAndWait(String mac) {
        return connectAndWait(BluetoothUtils.parseAddress(mac));
    }

    /**
     * Maps a status byte to a failure. 11 or below is not an error and returns false. 12 fails as
     * Cancelled, 30 to 41 map to their reasons, and any other value fails as Other. Each failure
     * calls failPrint with what 0, which returns to connected.
     */
    public final boolean handlePrinterError(byte status) {
        if (status <= 11) {
            return false;
        }
        IDzPrinter.PrintFailReason reason;
        if (status != 12) {
            switch (status) {
                case 30:
                    reason = IDzPrinter.PrintFailReason.VolTooLow;
                    break;
                case 31:
                    reason = IDzPrinter.PrintFailReason.VolTooHigh;
                    break;
                case 32:
                    reason = IDzPrinter.PrintFailReason.TphNotFound;
                    break;
                case 33:
                    reason = IDzPrinter.PrintFailReason.TphTooHot;
                    break;
                case 34:
                    reason = IDzPrinter.PrintFailReason.CoverOpened;
                    break;
                case 35:
                    reason = IDzPrinter.PrintFailReason.No_Paper;
                    break;
                case 36:
                    reason = IDzPrinter.PrintFailReason.TphOpened;
                    break;
                case 37:
                    reason = IDzPrinter.PrintFailReason.No_Ribbon;
                    break;
                case 38:
                    reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon;
                    break;
                case 39:
                    reason = IDzPrinter.PrintFailReason.TphTooCold;
                    break;
                case 40:
                    reason = IDzPrinter.PrintFailReason.Usedup_Ribbon;
                    break;
                case 41:
                    reason = IDzPrinter.PrintFailReason.Usedup_Ribbon2;
                    break;
                default:
                    reason = IDzPrinter.PrintFailReason.Other;
                    break;
            }
        } else {
            reason = IDzPrinter.PrintFailReason.Cancelled;
        }
        if (reason == null) {
            return false;
        }
        failPrint(reason, 0);
        return true;
    }

    @Override
    public void onProgressInfo(IDzPrinter.ProgressInfo info, Object obj) {
        Logger log = LOG;
        if (log.isInfo()) {
            log.infoFormat("onProgressInfo(%s, %s)", info, obj);
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null) {
            listener.onProgressInfo(info, obj);
        }
    }

    /**
     * Writes the whole package over BLE when that link is open, else to the SPP stream with a
     * flush. Returns false on a rejected BLE write or an IOException.
     */
    public final boolean writePackage(CommandPackage command) {
        try {
            Logger log = LOG;
            if (log.isDebug()) {
                log.debug("DzPrinter.writePackage start writeSize:" + command.size());
            }
            BleConnection bleLink = this.mBleLink;
            if (bleLink != null) {
                if (!bleLink.write(command.buffer, 0, command.size())) {
                    return false;
                }
            } else {
                this.mOutputStream.write(command.buffer, 0, command.size());
                this.mOutputStream.flush();
            }
            if (log.isDebug()) {
                log.debug("DzPrinter.writePackage end");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPrinterParamChanged(IDzPrinter.PrinterAddress address, IDzPrinterEx.PrinterParams oldParams, IDzPrinterEx.PrinterParams newParams) {
        Logger log = LOG;
        if (log.isInfo()) {
            log.infoFormat("onPrinterParamChanged(%s, %s, %s)", address, oldParams, newParams);
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null && (listener instanceof IDzPrinterEx.Callback)) {
            ((IDzPrinterEx.Callback) listener).onPrinterParamChanged(address, oldParams, newParams);
        }
    }

    /**
     * True only for a PrinterAddress equal to the chosen printer; used to match 9437184 and socket
     * messages to the current link.
     */
    public final boolean isCurrentDevice(Object obj) {
        if (!(obj instanceof IDzPrinter.PrinterAddress)) {
            return false;
        }
        return ((IDzPrinter.PrinterAddress) obj).equals(getPrinterAddress());
    }

    /**
     * Snapshot built from the current params, so values from a handshake still in progress are not
     * visible.
     */
    @Override
    public IDzPrinter.PrinterInfo getPrinterInfo() {
        IDzPrinterEx.PrinterParams params = getParams();
        return new IDzPrinter.PrinterInfo(params.deviceType, params.deviceName, params.softwareVersion, params.hardwareVersion, params.deviceAddress, params.addressType, params.printerDPI, params.printerWidth, params.deviceSeries, params.serialNumber, params.manufactureDate, params.deviceStatus, params.deviceFlags, params.capabilities);
    }

    /**
     * Rebuilds a connect request for mTargetAddress and posts it as 16, with reset as the arg.
     * Returns false when the thread is stopped, there is no target, or the request cannot be
     * built.
     */
    public final boolean reconnect(boolean reset, IDzPrinter.ProgressCallback callback) {
        if (!isRunning()) {
            return false;
        }
        IDzPrinter.PrinterAddress target = null;
        synchronized (lock) {
            if (this.mTargetAddress != null) {
                target = this.mTargetAddress;
            }
        }
        if (target == null) {
            return false;
        }
        ConnectRequest connectRequest = createConnectRequest(target, callback);
        if (connectRequest == null) {
            return false;
        }
        target = (IDzPrinter.PrinterAddress) connectRequest.target;
        if (LOG.isDebug()) {
            LOG.debug("DzPrinter.reconnect(" + target + ", " + reset + ")");
        }
        return sendMessageWithArgs(16, reset ? 1 : 0, connectRequest);
    }

    @Override
    public void onPrinterDiscovery(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterInfo info) {
        Logger log = LOG;
        if (log.isInfo()) {
            log.infoFormat("onPrinterDiscovery(%s, %s)", address, info);
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null) {
            listener.onPrinterDiscovery(address, info);
        }
    }

    /**
     * Params refresh state 539033600. Setup re-queries the printer: the basic query when the
     * protocol is nonzero, else the full list, plus the extra list (flags 255) for printers with a
     * custom start char. The final reply applies the new params and returns to connected; a cancel
     * with bit 0x200, a failed write or the 5 s timeout also return there.
     */
    public final int handleWorkingEvent(int what, int arg) {
        if (what != 2) {
            if (what == 268435456) {
                applyPendingParams();
                this.mMainFsm.gotoState(536936448);
                return 1;
            }
            switch (what) {
                case 2130706673:
                    synchronized (lock) {
                        this.mPendingParams = this.mCurrentParams.clone();
                    }
                    if (this.mDeviceInfo.protocol != 0) {
                        if (!checkPrinterCapability(0)) {
                            this.mMainFsm.gotoState(536936448);
                            return 1;
                        }
                    } else if (!checkPrinterCapability(DataPackage.hasCustomStartChar() ? 255 : 1)) {
                        this.mMainFsm.gotoState(536936448);
                        return 1;
                    }
                    setState(IDzPrinter.PrinterState.Working);
                    acquireWakeLock();
                    this.mMainFsm.startTimeout(5000L);
                    break;
                case 2130706674:
                    releaseWakeLock(false);
                    this.mMainFsm.stopTimeout();
                    break;
                case 2130706675:
                    this.mMainFsm.gotoState(536936448);
                    return 1;
                default:
                    break;
            }
        } else if ((arg & 0x200) != 0) {
            this.mMainFsm.gotoState(536936448);
            return 1;
        }
        return 0;
    }

    @Override
    public void onDeviceDiscovery(IDzPrinter.GeneralProgress progress, Object obj) {
        Logger log = LOG;
        if (log.isInfo()) {
            log.infoFormat("onDeviceDiscovery(%s, %s)", progress, obj);
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null && (listener instanceof IDzPrinterEx.Callback)) {
            ((IDzPrinterEx.Callback) listener).onDeviceDiscovery(progress, obj);
        }
    }

    /**
     * Bond machine callback. Its states are 16777216 idle, 33554432 the adapter check, 50331648
     * pairing and 134217728 scanning; the adapter check's stateArg names the state to enter once
     * the adapter is on. Codes in the 0xf0000 range are pairing and scan requests. Results go to
     * the requester's callback, the listener, or the main machine as 5242880.
     */
    public final int dispatchBondState(int state, int what, int arg, Object obj) {
        if (state != 16777216) {
            if (state != 33554432) {
                if (state != 50331648) {
                    if (state != 134217728) {
                        return 0;
                    }
                    if (what != 2) {
                        // A second scan request while scanning is absorbed.
                        if (what == 131072) {
                            return 1;
                        }
                        if (what != 3145728) {
                            if (what != 1073741824) {
                                switch (what) {
                                    // Scan setup takes over the callback stored with the request
                                    // and starts at step 0.
                                    case 2130706673: {
                                        this.mProgressCallback = this.mPendingCallback;
                                        this.mPendingCallback = null;
                                        StateMachine bondFsm = this.mBondFsm;
                                        bondFsm.stateArg = 0;
                                        bondFsm.startPollTimer(10L);
                                        return 0;
                                    }
                                    case 2130706674:
                                        this.mBondFsm.stopTimeout();
                                        this.mBondFsm.stopPollTimer();
                                        this.mProgressCallback = null;
                                        // Both scan kinds are stopped whichever is running, and
                                        // the progress passed as data becomes the final discovery
                                        // report.
                                        stopScan(true);
                                        stopScan(false);
                                        if (obj instanceof IDzPrinter.GeneralProgress) {
                                            IDzPrinter.GeneralProgress progress = (IDzPrinter.GeneralProgress) obj;
                                            onDeviceDiscovery(progress, null);
                                            notifyProgress(progress, null);
                                        }
                                        return 0;
                                    case 2130706675:
                                        this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                                        return 1;
                                    case 2130706676: {
                                        // Alternates between BLE scanning and classic discovery.
                                        int step = this.mBondFsm.stateArg;
                                        // Step 1 stops BLE and waits 50 ms, step 2 starts
                                        // discovery for 5 s, step 3 stops it and waits 50 ms, and
                                        // step 4 starts BLE for 2 s and returns to step 1. Step 0
                                        // starts the first scan under a 60 s limit for the whole
                                        // scan, and the cycle begins when event 1073741824
                                        // arrives.
                                        if (step != 0) {
                                            if (step == 1) {
                                                stopScan(true);
                                                this.mBondFsm.stateArg = 2;
                                                this.mBondFsm.startPollTimer(50L);
                                            } else if (step == 2) {
                                                startScan(false);
                                                this.mBondFsm.stateArg = 3;
                                                this.mBondFsm.startPollTimer(5000L);
                                            } else if (step == 3) {
                                                stopScan(false);
                                                this.mBondFsm.stateArg = 4;
                                                this.mBondFsm.startPollTimer(50L);
                                            } else if (step == 4) {
                                                startScan(true);
                                                this.mBondFsm.stateArg = 1;
                                                this.mBondFsm.startPollTimer(2000L);
                                            }
                                        } else if (startScan((this.mScanFlags & 3) != 1)) {
                                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Start;
                                            onDeviceDiscovery(progress, null);
                                            notifyProgress(progress, null);
                                            this.mBondFsm.startTimeout(60000L);
                                        } else {
                                            this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                                        }
                                        return 1;
                                    }
                                    default:
                                        // Any other pairing or scan request ends this scan as
                                        // Cancelled and is deferred.
                                        if ((what & 0xf0000) == what) {
                                            this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                            return 2;
                                        }
                                        return 0;
                                }
                            }
                            StateMachine bondFsm = this.mBondFsm;
                            if (bondFsm.stateArg == 0) {
                                bondFsm.stateArg = 1;
                                bondFsm.startPollTimer(1L);
                            }
                            return 1;
                        }
                    } else if ((0x60000 & arg) == 0) {
                        return 0;
                    }
                    this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 1;
                }
                if (what != 2) {
                    if (what == 65536) {
                        if (obj instanceof DeviceRequest) {
                            // A repeated pairing request for the same device is absorbed. One for
                            // another device cancels this pairing and is deferred.
                            if (((DeviceRequest) obj).device.equals(this.mPendingConnect.device)) {
                                return 1;
                            }
                            this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                            return 2;
                        }
                        return 4;
                    }
                    if (what == 1048576) {
                        return 1;
                    }
                    if (what != 3145728) {
                        if (what != 4194304) {
                            if (what != 5242880) {
                                if (what != 6291456) {
                                    if (what != 7340032) {
                                        switch (what) {
                                            case 2130706673:
                                                this.mBondFsm.startPollTimer(10L);
                                                return 0;
                                            case 2130706674:
                                                this.mBondFsm.stopTimeout();
                                                this.mBondFsm.stopPollTimer();
                                                // Teardown reports the bond result to the listener
                                                // and forwards arg and the progress to the main
                                                // machine as 5242880, where a nonzero arg lets
                                                // bond-before-connect proceed.
                                                if (obj instanceof IDzPrinter.GeneralProgress) {
                                                    IDzPrinter.GeneralProgress progress = (IDzPrinter.GeneralProgress) obj;
                                                    onBondProgress(this.mPendingConnect.device, progress);
                                                    this.mMainFsm.postEvent(5242880, arg, obj);
                                                }
                                                return 0;
                                            case 2130706675:
                                                this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                                                return 1;
                                            // Poll: a device that is already bonding waits up to
                                            // 60 s, and one already bonded succeeds at once (11
                                            // and 12 are BOND_BONDING and BOND_BONDED). Otherwise
                                            // the PIN is set when one is known and createBond is
                                            // called. Any step that fails reports Failed.
                                            case 2130706676: {
                                                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                                                if (defaultAdapter != null) {
                                                    BluetoothDevice device = BluetoothUtils.getRemoteDevice(defaultAdapter,
                                                            this.mPendingConnect.device.macAddress);
                                                    if (device != null) {
                                                        int bondState = device.getBondState();
                                                        if (bondState == 11) {
                                                            this.mBondFsm.startTimeout(60000L);
                                                            return 1;
                                                        }
                                                        if (bondState == 12) {
                                                            this.mBondFsm.gotoStateWithData(16777216, 1,
                                                                    IDzPrinter.GeneralProgress.Success2);
                                                            return 1;
                                                        }
                                                        if (!TextUtils.isEmpty(this.mPendingConnect.address)) {
                                                            BluetoothUtils.setPin(device, this.mPendingConnect.address);
                                                        }
                                                        if (BluetoothUtils.createBond(device)) {
                                                            onBondProgress(this.mPendingConnect.device, IDzPrinter.GeneralProgress.Start);
                                                            this.mBondFsm.startTimeout(60000L);
                                                            return 1;
                                                        }
                                                    }
                                                }
                                                this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                                                return 1;
                                            }
                                            default:
                                                if ((what & 0xf0000) == what) {
                                                    this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                                    return 2;
                                                }
                                                return 0;
                                        }
                                    }
                                    // Event 7340032 for this device schedules BondRetryTask after
                                    // 100 ms.
                                    if (obj instanceof BluetoothDevice) {
                                        BluetoothDevice device = (BluetoothDevice) obj;
                                        if (this.mPendingConnect.device.matchesAddress(device.getAddress())) {
                                            postDelayed(new BondRetryTask(this, device), 100L);
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }
                                // Unbonding (6291456) of this device during pairing fails the
                                // pairing.
                                if (obj instanceof BluetoothDevice) {
                                    BluetoothDevice device = (BluetoothDevice) obj;
                                    if (this.mPendingConnect.device.matchesAddress(device.getAddress())) {
                                        this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                                        return 1;
                                    }
                                }
                                return 0;
                            }
                            // Bonded (5242880) for this device finishes through BondedTask 100 ms
                            // later.
                            if (obj instanceof BluetoothDevice) {
                                BluetoothDevice device = (BluetoothDevice) obj;
                                if (this.mPendingConnect.device.matchesAddress(device.getAddress())) {
                                    postDelayed(new BondedTask(this), 100L);
                                    return 1;
                                }
                            }
                            return 0;
                        }
                        // Bonding (4194304) for this device is only acknowledged.
                        if (!(obj instanceof BluetoothDevice)) {
                            return 0;
                        }
                        BluetoothDevice device = (BluetoothDevice) obj;
                        if (!this.mPendingConnect.device.matchesAddress(device.getAddress())) {
                            return 0;
                        }
                        return 1;
                    }
                } else if ((0x10000 & arg) == 0) {
                    return 0;
                }
                this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            }
            // Adapter check. Setup stores the follow-up state in stateArg. The poll cancels
            // discovery, then goes on at once if the adapter is on, or calls enable and waits up
            // to 15 s for 2097152. A follow-up of 33554432 means the main machine asked, so it
            // gets the result as 5242880 instead of a follow-up state.
            if (what != 2) {
                if (what != 2097152) {
                    switch (what) {
                        case 2130706673: {
                            StateMachine bondFsm = this.mBondFsm;
                            bondFsm.stateArg = arg;
                            bondFsm.startPollTimer(10L);
                            break;
                        }
                        case 2130706674:
                            this.mBondFsm.stopTimeout();
                            this.mBondFsm.stopPollTimer();
                            if (obj instanceof IDzPrinter.GeneralProgress) {
                                int next = this.mBondFsm.stateArg;
                                if (33554432 == next) {
                                    this.mMainFsm.postEvent(5242880, arg, obj);
                                    break;
                                }
                                // For another follow-up state, that state's teardown handler runs
                                // directly, so its result reaches the listener even though the
                                // state was never entered.
                                dispatchBondState(next, 2130706674, arg, obj);
                            }
                            break;
                        case 2130706675:
                            this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                            return 1;
                        case 2130706676: {
                            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (defaultAdapter != null) {
                                BluetoothUtils.cancelDiscovery();
                                if (defaultAdapter.isEnabled()) {
                                    StateMachine bondFsm = this.mBondFsm;
                                    int next = bondFsm.stateArg;
                                    if (33554432 == next) {
                                        bondFsm.gotoStateWithData(16777216, 1, IDzPrinter.GeneralProgress.Success2);
                                        return 1;
                                    }
                                    bondFsm.gotoState(next);
                                    return 1;
                                }
                                if (defaultAdapter.enable()) {
                                    this.mBondFsm.startTimeout(15000L);
                                    return 1;
                                }
                            }
                            this.mBondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                            return 1;
                        }
                        default:
                            // Requests in the pairing and scan range are handled by the follow-up
                            // state's logic while the adapter comes up, so repeats and conflicts
                            // are treated the same way.
                            if ((what & 0xf0000) == what) {
                                StateMachine bondFsm = this.mBondFsm;
                                int next = bondFsm.stateArg;
                                if (33554432 == next) {
                                    bondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                    return 1;
                                }
                                return dispatchBondState(next, what, arg, obj);
                            }
                            break;
                    }
                    return 0;
                }
                StateMachine bondFsm = this.mBondFsm;
                int next = bondFsm.stateArg;
                if (33554432 == next) {
                    bondFsm.gotoStateWithData(16777216, 1, IDzPrinter.GeneralProgress.Success);
                } else {
                    bondFsm.gotoState(next);
                }
                return 1;
            }
            // Cancel messages are routed the same way, by the follow-up state.
            StateMachine bondFsm = this.mBondFsm;
            int next = bondFsm.stateArg;
            if (33554432 == next) {
                bondFsm.gotoStateWithData(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            }
            return dispatchBondState(next, what, arg, obj);
        }
        // Bond idle. A pairing request (65536) or scan request (131072) first passes through the
        // adapter check, with its target state as arg. The idle poll replays one queued message in
        // the 0xF0000 range (983040).
        switch (what) {
            case 65536:
                if (obj instanceof DeviceRequest) {
                    this.mPendingConnect = (DeviceRequest) obj;
                    this.mBondFsm.gotoStateWithArg(33554432, 50331648);
                    return 1;
                }
                return 4;
            case 131072:
                this.mScanFlags = arg;
                this.mPendingCallback = (IDzPrinter.ProgressCallback) obj;
                this.mBondFsm.gotoStateWithArg(33554432, 134217728);
                return 1;
            case 2130706673:
                this.mPendingConnect = null;
                this.mBondFsm.startPollTimer(10L);
                break;
            case 2130706674:
                this.mBondFsm.stopPollTimer();
                break;
            case 2130706676:
                replayPending(983040, false);
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * Cancels queued connects and requests with mask 65300 (0xFF00 plus bits 4 and 16), then posts
     * 8, which the connecting, connected and job states answer by ending their work.
     */
    @Override
    public void disconnect() {
        if (!isRunning()) {
            return;
        }
        LOG.debug("DzPrinter.disconnect()");
        addPendingMask(65300);
        sendEmptyMessage(8);
    }

    /**
     * Forwards codes in the 0xf0000 range to the bond machine. For message 2, it first cancels
     * queued messages matching arg, then forwards only when scan or pairing bits are set.
     */
    public final int dispatchPassthrough(int what, int arg, Object obj) {
        if (what != 2) {
            if ((0xf0000 & what) == what) {
                this.mBondFsm.dispatch(what, arg, obj);
            }
        } else {
            cancelPendingMessages(arg, IDzPrinter.GeneralProgress.Cancelled);
            if ((0xf0000 & arg) != 0) {
                this.mBondFsm.dispatch(what, arg, obj);
            }
        }
        return 0;
    }

    @Override
    public boolean reconnectAndWait() {
        if (!requestReconnect()) {
            return false;
        }
        switch (getState()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress) && IDzPrinter.Defaults.getPrinter() == null) {
                    return false;
                }
                // falls through to wait for the connection
            case Connecting:
                if (!waitForState(IDzPrinter.PrinterState.Connected, 4500L)) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * SPP connect state 268566528. Its poll starts PackageReaderTask on a new thread with a 10 s
     * timeout. Message 8388608 with a BluetoothSocket installs the socket's streams and a
     * PrinterStreamListener before the handshake; failing to get either stream closes the socket
     * and goes to reconnect-wait.
     */
    public final int handleSocketEvent(int what, Object obj) {
        switch (what) {
            case 2130706673:
                this.mMainFsm.startPollTimer(10L);
                return 0;
            case 2130706674:
                this.mMainFsm.stopTimeout();
                this.mMainFsm.stopPollTimer();
                synchronized (lock) {
                    this.mReaderThread = null;
                }
                return 0;
            case 2130706675:
                notifyProgress(IDzPrinter.GeneralProgress.Timeout, this.mPrinterAddress);
                this.mMainFsm.gotoState(33554432);
                return 1;
            case 2130706676:
                Thread thread = new Thread(new PackageReaderTask(this));
                synchronized (lock) {
                    this.mReaderThread = thread;
                }
                thread.start();
                this.mMainFsm.startTimeout(10000L);
                return 1;
            case 8388608:
                if (obj instanceof BluetoothSocket) {
                    BluetoothSocket socket = (BluetoothSocket) obj;
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        input = socket.getInputStream();
                        output = socket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                        BluetoothUtils.closeSocket(socket);
                    }
                    if (input != null && output != null) {
                        this.mSocket = socket;
                        this.mInputStream = input;
                        this.mOutputStream = output;
                        this.mSentBytes = 0;
                        synchronized (lock) {
                            // Set under lock because isCurrentSppLink compares link callbacks
                            // against it.
                            this.mSppLink = new PrinterStreamListener(this, this.mInputStream);
                            this.mSppLink.setListener(createConnectionListener());
                        }
                        this.mMainFsm.gotoState(270532608);
                    } else {
                        this.mMainFsm.gotoState(33554432);
                    }
                } else {
                    this.mMainFsm.gotoState(33554432);
                }
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public boolean requestReconnect() {
        return reconnect(false, null);
    }

    /**
     * Falls back to the application context, requests permissions once, stores the application
     * context and the listener, and starts the thread if it is not running. A second call only
     * replaces context and listener. Returns false without a context or when the thread cannot
     * start; otherwise it posts message 1.
     */
    @Override
    public boolean init(Context context, IDzPrinter.Listener listener) {
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) {
                return false;
            }
        }
        if (sRequestPermissions && (context instanceof PermissionActivity)) {
            sRequestPermissions = false;
            PermissionHelper.requestPermissions((PermissionActivity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"}, new int[]{ResourceIds.resStyle8, ResourceIds.resStyle7}, null);
        }
        synchronized (lock) {
            this.mContext = context.getApplicationContext();
            // Storing this object as the listener would make each callback override forward to
            // itself, so it is stored as null.
            this.mListener = listener == this ? null : listener;
        }
        if (isRunning()) {
            return true;
        }
        if (!startThread(8)) {
            LOG.warn("DzPrinter.init() start thread failed!");
            onThreadStop();
            return false;
        }
        LOG.debug("DzPrinter.init() success.");
        return sendEmptyMessage(1);
    }

    /**
     * Reads address records of 7 bytes, a type code followed by a 6-byte MAC; for example, 15
     * bytes hold 2 records. The first record with a nonzero type and a valid MAC wins, and its
     * type code is forced to match the link kind implied by the device name. addressType stays 0
     * if no record qualifies.
     */
    public final void parseAddressInfo(DataPackage pkg) {
        if (pkg != null) {
            byte[] data = pkg.data;
            if (data.length > 1) {
                IDzPrinterEx.PrinterParams params = this.mPendingParams;
                int i = 0;
                params.addressType = 0;
                int count = data.length / 7;
                for (; i < count; i++) {
                    byte[] bytes = pkg.data;
                    int offset = i * 7;
                    int typeCode = bytes[offset] & 0xff;
                    String mac = StringUtils.toMacAddressAt(bytes, offset + 1);
                    if (typeCode != 0 && StringUtils.isValidMacAddress(mac)) {
                        BluetoothUtils.LinkKind linkKind = BluetoothUtils.getLinkKind(this.mPendingParams.deviceName);
                        if (linkKind != BluetoothUtils.LinkKind.None) {
                            IDzPrinter.AddressType type = IDzPrinterEx.AddressTypes.fromCode(typeCode);
                            switch (linkKind) {
                                case LSPP:
                                case SPP: {
                                    IDzPrinter.AddressType expected = IDzPrinter.AddressType.SPP;
                                    if (type != expected) {
                                        typeCode = IDzPrinterEx.AddressTypes.toCode(expected);
                                    }
                                    break;
                                }
                                case BLE: {
                                    IDzPrinter.AddressType expected = IDzPrinter.AddressType.BLE;
                                    if (type != expected) {
                                        typeCode = IDzPrinterEx.AddressTypes.toCode(expected);
                                    }
                                    break;
                                }
                                case Dual: {
                                    IDzPrinter.AddressType expected = IDzPrinter.AddressType.DUAL;
                                    if (type != expected) {
                                        typeCode = IDzPrinterEx.AddressTypes.toCode(expected);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        IDzPrinterEx.PrinterParams current = this.mPendingParams;
                        current.addressType = typeCode;
                        // A dual printer connected over BLE reports its address with the dual
                        // prefix spliced in, as createConnectRequest does.
                        if (linkKind == BluetoothUtils.LinkKind.Dual && this.mBleLink != null) {
                            current.deviceAddress = sDualAddressPrefix + mac.substring(sDualAddressPrefix.length());
                            return;
                        }
                        current.deviceAddress = mac;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Wakes waitForState callers before telling the listener, so a waiter returns even when no
     * listener is set.
     */
    @Override
    public void onStateChange(IDzPrinter.PrinterAddress address, IDzPrinter.PrinterState state) {
        Logger log = LOG;
        if (log.isInfo()) {
            log.infoFormat("onStateChange(%s, %s)", address, state);
        }
        this.mStateWaiter.notifyWaiters();
        IDzPrinter.Listener listener = getListener();
        if (listener != null) {
            listener.onStateChange(address, state);
        }
    }

    public final boolean isCurrentSppLink(StreamConnection link) {
        boolean current;
        synchronized (lock) {
            current = link == this.mSppLink;
        }
        return current;
    }

    @Override
    public void onSetParamProgress(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
        Logger log = LOG;
        if (log.isInfo()) {
            switch (progress) {
                case Failed:
                case Timeout:
                    log.warnFormat("onSetParamProgress(%s, %s)", address, progress);
                    break;
                default:
                    log.infoFormat("onSetParamProgress(%s, %s)", address, progress);
                    break;
            }
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null && (listener instanceof IDzPrinterEx.Callback)) {
            ((IDzPrinterEx.Callback) listener).onSetParamProgress(address, progress);
        }
    }

    /**
     * Sends a status query; the reply sets mLastError and leads to 268435456. For protocol 16 the
     * query is 112 alone, and that reply posts the event. Other protocols batch more queries and
     * end with 119, whose buffer-size reply posts it. Returns false if a command does not fit or
     * the write fails.
     */
    public final boolean queryStatus(boolean unused) {
        this.mLastError = -1;
        CommandPackage command = new CommandPackage();
        if (!command.addCommand((byte) 112)) {
            return false;
        }
        if (this.mDeviceInfo.protocol != 16) {
            if (!command.addByteCommand((byte) -128, (byte) 127)) {
                return false;
            }
            if (!command.addCommand((byte) -125)) {
                return false;
            }
            if (!command.addByteCommand((byte) -124, (byte) 0)) {
                return false;
            }
            if (!command.addByteCommand((byte) -128, (byte) 0)) {
                return false;
            }
            if (!command.addCommand((byte) 119)) {
                return false;
            }
        }
        return writePackage(command);
    }

    @Override
    public void onPrintProgress(IDzPrinter.PrinterAddress address, Object data, IDzPrinter.PrintProgress progress, Object extra) {
        Logger log = LOG;
        if (log.isInfo()) {
            if (progress == IDzPrinter.PrintProgress.Failed) {
                log.warnFormat("onPrintProgress(%s, %s, %s, %s)", address, data, progress, extra);
            } else {
                log.infoFormat("onPrintProgress(%s, %s, %s, %s)", address, data, progress, extra);
            }
        }
        IDzPrinter.Listener listener = getListener();
        if (listener != null) {
            listener.onPrintProgress(address, data, progress, extra);
        }
    }

    public boolean startBond(String mac) {
        return startBondWithPin(mac, null);
    }

    @Override
    public IDzPrinter.PrinterState getState() {
        IDzPrinter.PrinterState printerState;
        synchronized (lock) {
            printerState = this.mState;
        }
        return printerState;
    }

    /**
     * Posts pairing request 65536 for the MAC. An empty pin lets DeviceRequest take one from the
     * model info of the shown name.
     */
    public boolean startBondWithPin(String mac, String pin) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if (!isRunning()) {
            return false;
        }
        return sendMessageWithObject(65536, new DeviceRequest(mac, pin));
    }

    /**
     * Running means init stored a context and the thread handler exists.
     */
    @Override
    public final boolean isRunning() {
        boolean running;
        synchronized (lock) {
            running = this.mContext != null && threadHandler != null;
        }
        return running;
    }

    /**
     * Reconnect-wait state 33554432. Setup reports Disconnected and schedules the next attempt.
     * Each poll reconnects with reset when the bond machine is not scanning, the adapter is not
     * discovering and the app is visible; otherwise it checks again in 500 ms.
     */
    public final int dispatchStateTransition(int what, int arg, Object obj) {
        if (what != 2) {
            if (what != 4) {
                if (what == 8) {
                    this.mMainFsm.gotoState(16777216);
                    return 3;
                }
                if (what != 16) {
                    if (what != 3145728) {
                        if (what != 2130706676) {
                            switch (what) {
                                case 2130706673: {
                                    DzApplication.notifyDisconnected();
                                    setState(IDzPrinter.PrinterState.Disconnected);
                                    boolean hasPending = false;
                                    if (this.mPendingMessages != null) {
                                        for (int i = this.mPendingMessages.size() - 1; i >= 0; i--) {
                                            if ((this.mPendingMessages.get(i).what & 0xff00) != 0) {
                                                hasPending = true;
                                                break;
                                            }
                                        }
                                    }
                                    // With requests queued, the first entry retries after 500 ms.
                                    // The next entry cancels those requests as Timeout and
                                    // restarts the count, so callers are not left waiting through
                                    // the long delays.
                                    if (hasPending) {
                                        if (this.mRetryIndex <= 0) {
                                            this.mMainFsm.startPollTimer(500L);
                                            this.mRetryIndex++;
                                            return 0;
                                        }
                                        cancelPendingMessages(65280, IDzPrinter.GeneralProgress.Timeout);
                                        this.mMainFsm.startPollTimer(500L);
                                        this.mRetryIndex = 0;
                                        return 0;
                                    }
                                    // Without queued requests the delays follow sRetryDelays:
                                    // first 2 s, then 5 s, and so on. After the fifth attempt no
                                    // poll is scheduled.
                                    if (this.mRetryIndex < sRetryDelays.length) {
                                        this.mMainFsm.startPollTimer(sRetryDelays[this.mRetryIndex] * 1000L);
                                        this.mRetryIndex++;
                                    }
                                    return 0;
                                }
                                case 2130706674:
                                    this.mMainFsm.stopPollTimer();
                                    return 0;
                                default:
                                    // A request arriving here triggers a reconnect and is
                                    // deferred. With no target to reconnect to, it is refused with
                                    // Failed.
                                    if ((0xff00 & what) == what) {
                                        synchronized (lock) {
                                            if (this.mTargetAddress != null && requestReconnect()) {
                                                return 2;
                                            }
                                        }
                                        IDzPrinter.PrinterAddress address = getPrinterAddress();
                                        if (address != null) {
                                            if (obj instanceof PrinterRequest) {
                                                PrinterRequest request = (PrinterRequest) obj;
                                                IDzPrinter.ProgressCallback callback = request.callback;
                                                if (callback != null) {
                                                    callback.onProgress(IDzPrinter.GeneralProgress.Failed, request.target);
                                                }
                                            }
                                            if (what != 256) {
                                                if (what != 1024) {
                                                    if (what == 2048 && obj instanceof PackageRequest) {
                                                        onSendDataProgress((CommandPackage.Job) ((PackageRequest) obj).target,
                                                                IDzPrinter.GeneralProgress.Failed);
                                                    }
                                                } else {
                                                    onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
                                                }
                                            } else if (obj instanceof BitmapRequest) {
                                                onPrintProgress(address, ((BitmapRequest) obj).target, IDzPrinter.PrintProgress.Failed,
                                                        IDzPrinter.PrintFailReason.Other);
                                            }
                                        }
                                        return 4;
                                    }
                                    return 0;
                            }
                        }
                        if (!this.mBondFsm.isInState(134217728) && !BluetoothAdapter.getDefaultAdapter().isDiscovering()
                                && DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                            reconnect(true, null);
                        } else {
                            this.mMainFsm.startPollTimer(500L);
                        }
                        return 1;
                    }
                    this.mMainFsm.gotoState(16777216);
                    return 3;
                }
            }
            if (obj instanceof ConnectRequest) {
                applyConnectResult((ConnectRequest) obj, what == 16 && arg != 0 ? 1 : 0);
                return 3;
            }
            return 4;
        }
        // A cancel with the connect or reconnect bits returns to idle.
        if ((arg & 0x14) != 0) {
            this.mMainFsm.gotoState(16777216);
            return 3;
        }
        return 0;
    }

    /**
     * BLE connect state 269484032. Its poll opens a PrinterBleConnection to the chosen MAC with a
     * 10 s timeout. Message 8388608 carrying the chosen printer's address starts the handshake;
     * other addresses are ignored.
     */
    public final int handleSocketConnect(int what, Object obj) {
        switch (what) {
            case 2130706673:
                this.mMainFsm.startPollTimer(10L);
                return 0;
            case 2130706674:
                this.mMainFsm.stopTimeout();
                this.mMainFsm.stopPollTimer();
                return 0;
            case 2130706675:
                notifyProgress(IDzPrinter.GeneralProgress.Timeout, this.mPrinterAddress);
                this.mMainFsm.gotoState(33554432);
                return 1;
            case 2130706676:
                String mac = null;
                synchronized (lock) {
                    if (this.mPrinterAddress != null) {
                        mac = this.mPrinterAddress.macAddress;
                    }
                }
                this.mBleLink = new PrinterBleConnection(this, this.mContext);
                this.mBleLink.setListener(createConnectionListener());
                if (this.mBleLink.connect(mac)) {
                    this.mMainFsm.startTimeout(10000L);
                } else {
                    notifyProgress(IDzPrinter.GeneralProgress.Failed, this.mPrinterAddress);
                    this.mMainFsm.gotoState(33554432);
                }
                return 1;
            case 8388608:
                if (!isCurrentDevice(obj)) {
                    return 1;
                }
                this.mMainFsm.gotoState(270532608);
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Adapter broadcasts 11, 12 and 13 are BluetoothAdapter STATE_TURNING_ON, STATE_ON and
     * STATE_TURNING_OFF. They are sent as 1048576, 2097152 and 3145728 to both machines, main
     * first, and the progress info says whether either machine handled them.
     */
    public final void onAdapterStateChanged(int state) {
        switch (state) {
            case 11: {
                boolean mainHandled = this.mMainFsm.dispatchEvent(1048576) != 0;
                boolean handled = this.mBondFsm.dispatchEvent(1048576) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabling, handled);
                break;
            }
            case 12: {
                boolean mainHandled = this.mMainFsm.dispatchEvent(2097152) != 0;
                boolean handled = this.mBondFsm.dispatchEvent(2097152) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabled, handled);
                return;
            }
            case 13: {
                boolean mainHandled = this.mMainFsm.dispatchEvent(3145728) != 0;
                boolean handled = this.mBondFsm.dispatchEvent(3145728) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterDisabled, handled);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts one scan kind and returns whether it began. BLE uses startLeScan with a LeScanHandler
     * and marks the BLE link as scanning. Classic registers DiscoveryReceiver for FOUND and
     * NAME_CHANGED before calling startDiscovery.
     */
    public final boolean startScan(boolean ble) {
        if (ble) {
            try {
                this.mLeScanCallback = new LeScanHandler(this);
                if (BluetoothAdapter.getDefaultAdapter().startLeScan(this.mLeScanCallback)) {
                    BleConnection bleLink = this.mBleLink;
                    if (bleLink != null) {
                        bleLink.setScanning(true);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.mDiscoveryReceiver = new DiscoveryReceiver(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.bluetooth.device.action.FOUND");
                intentFilter.addAction("android.bluetooth.device.action.NAME_CHANGED");
                ContextHelper.registerReceiver(this.mContext, this.mDiscoveryReceiver, intentFilter);
                if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void noOp() {
    }

    public static int getDefaultFlags() {
        return 0;
    }

    /**
     * Payload of a request message: target is what the request acts on, and callback receives its
     * progress, including from cancelMessage and the refusal paths.
     */
    public static class PrinterRequest {
        public final Object target;
        public final IDzPrinter.ProgressCallback callback;

        public PrinterRequest(Object target, IDzPrinter.ProgressCallback callback) {
            this.target = target;
            this.callback = callback;
        }
    }

    public static final class PackageRequest extends PrinterRequest {
        protected PackageRequest() {
            super(null, null);
        }
    }

    public static final class SettingsRequest extends PrinterRequest {
        protected SettingsRequest() {
            super(null, null);
        }
    }

    /**
     * Pairing request. The field named address holds the PIN, taken from the model info of the
     * shown name when none is given.
     */
    public final class DeviceRequest {
        public final IDzPrinter.PrinterAddress device;
        public final String address;

        public DeviceRequest(String mac, String pin) {
            this(new IDzPrinter.PrinterAddress(mac, IDzPrinter.AddressType.SPP), pin);
        }

        public DeviceRequest(IDzPrinter.PrinterAddress device, String pin) {
            if (TextUtils.isEmpty(pin)) {
                BluetoothUtils.ModelInfo info = new BluetoothUtils.ModelInfo();
                BluetoothUtils.parseModel(device.shownName, info);
                pin = info.pin;
            }
            this.device = device;
            this.address = pin;
        }
    }

    /**
     * Print request: the bitmap is the target, and settings supplies PRINT_COPIES and the builder
     * options.
     */
    public static final class BitmapRequest extends PrinterRequest {
        public final Bundle settings;

        public BitmapRequest(Bitmap bitmap, Bundle settings, IDzPrinter.ProgressCallback callback) {
            super(bitmap, callback);
            this.settings = settings;
        }
    }

    /**
     * Connect request whose addressType is already resolved to SPP or BLE, while target carries
     * the MAC as possibly rewritten by createConnectRequest.
     */
    public static final class ConnectRequest extends PrinterRequest {
        public final IDzPrinter.AddressType addressType;

        public ConnectRequest(IDzPrinter.AddressType addressType, IDzPrinter.PrinterAddress device, IDzPrinter.ProgressCallback callback) {
            super(device, callback);
            this.addressType = addressType;
        }
    }
}
