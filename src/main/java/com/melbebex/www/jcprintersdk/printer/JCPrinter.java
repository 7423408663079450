/*
 * Connects an Android app to a label printer over Bluetooth and runs print jobs on it.
 * openPrinterByAddress sorts the device by its name. Some names hand the link to DetongFactory,
 * SdkPrinter or BluetoothPrinter and leave code 99, 52993 or 53249 in the static printerType. All
 * other names open a BluetoothTransport, and connectPrinter reads a model code and capability
 * replies to build a PrinterFactory and start a HeartbeatThread. Most later methods branch on that
 * static code and read the static printParams cache, so all instances share one printer state. A
 * job runs startJob, then commitData for each batch the callback asks for, then finishPrinting,
 * while the inner PrintSession queues pages and feeds them to the factory's task on executor
 * threads.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.printer.IDzPrinter;

import bitmap.PrinterTaskB;
import printer.bluetooth.BluetoothPrinter;
import printer.bluetooth.DetongFactory;
import printer.bluetooth.SdkPrinter;
import printer.bluetooth.SeriesAFactory;
import printer.bluetooth.SeriesBFactory;
import printer.bluetooth.SeriesDFactory;
import printer.bluetooth.SeriesEFactory;
import printer.bluetooth.SeriesFFactory;
import printer.bluetooth.SeriesGFactory;
import printer.bluetooth.SeriesGGFactory;
import printer.bluetooth.SeriesHFactory;
import printer.bluetooth.SeriesHHFactory;
import printer.bluetooth.SeriesIFactory;
import printer.bluetooth.SeriesIIFactory;
import printer.bluetooth.SeriesJFactory;
import printer.bluetooth.SeriesKFactory;
import printer.bluetooth.SeriesTFactory;
import printer.bluetooth.SeriesUFactory;
import printer.bluetooth.SeriesVFactory;
import printer.bluetooth.SeriesWFactory;
import printer.bluetooth.SeriesXFactory;
import printer.bluetooth.SeriesYFactory;
import printer.bluetooth.SeriesZFactory;
import callback.ByteCallback;
import callback.PrintCallback;
import callback.PrintQueueListener;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import printer.config.JcPrinterConfig;
import printer.config.PrinterModelConfig;
import printer.base.PrinterFactory;
import printer.transport.Transport;
import printer.constants.PrinterConstants;
import detong.PrinterTaskA;
import heartbeat.FeatureSwitch;
import heartbeat.HeartbeatThread;
import printer.info.PaperInfo;
import printer.info.PrinterConfig;
import printer.info.PrinterInfo2;
import printer.info.PrinterStatus;
import linkage.ProtocolFactoryC;
import linkage.ProtocolFactoryD;
import app.config.PrintLog;
import protocol.ModelProtocolFactory;
import protocol.ProtocolFactory;
import printer.transport.BluetoothTransport;
import app.packet.PageTask;
import app.printing.PrintTask;
import app.logging.ByteArrayMatcher;
import app.logging.ExecutorFactory;
import app.logging.HexByteUtils;
import util.PrinterInfoDefaults;
import app.logging.PrinterInfoParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JCPrinter {

    /**
     * Static and volatile, so one model code is seen by every instance and thread. A value of -1
     * means nothing is connected. connectPrinter writes the code read from the printer,
     * createProtocol may rewrite it to a family code, and resetState puts it back to -1.
     */
    public static volatile int printerType = -1;

    /**
     * Parsed TLV capability record. connectPrinter sets it only for a SeriesYFactory handler at
     * protocol 4 or above, and resetState clears it to null. isSupportedSetting reads its
     * supportedRfid and volume fields.
     */
    public PrinterConfig printerInfo;

    public Application application;
    /**
     * Last paper type given to commitPaperType or startJob. PrintSession.commitData passes it to
     * buildPage for every page it queues.
     */
    public int paperType;

    /**
     * Static, so the mode is shared by all instances. openPrinterByAddress sets it to 0,
     * onConnected receives it, and createProtocol picks SeriesHHFactory over SeriesGGFactory only
     * when it is 1.
     */
    public static int connectMode;

    /**
     * 打印机支持的功能标记，startJob中按颜色下标判断是否支持
     */
    public volatile int[] printFlags = new int[]{1, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Emptied by disconnectCurrent, close and resetState, so each connect path sets it again after
     * disconnecting. The quick reconnect check in openPrinterByAddress compares it with the new
     * address.
     */
    public String macAddress = "";


    /**
     * Byte-stream link for the codes that connectPrinter handles. The 99, 52993 and 53249 paths
     * talk through their own handler objects and do not set it. closeTransport sets it to null.
     */
    public volatile Transport transport;
    public ByteCallback statusListener;
    public PrintCallback jobCallback;
    public final int retryCount = 4;

    public volatile String printerName = "";

    public volatile PrinterFactory protocolHandler;

    public volatile String cachedStatus = "-1";
    public volatile String cachedState = "-1";
    /**
     * Static cache of the printer's hardware and software versions. The strings "-1" and "-2"
     * count as not yet known, so getPrinterId and getFirmwareVersion query again. connectPrinter,
     * resetState and disconnectTransport reset it.
     */
    public static PrinterInfo2 printParams = new PrinterInfo2();
    /**
     * 0-空闲
     * 1-打印中
     * 2-暂停中
     * 3-结束打印
     * 4-打印故障
     */
    public volatile int printState = 0;
    /**
     * Owns the page queue and the sending threads of the current job. It is created once, so its
     * queue and counter carry over between jobs until waitDataCommit or waitDataCommitNew clears
     * them.
     */
    public final PrintSession session = new PrintSession();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after connectPrinter returns 0. openPrinterByAddress uses it to spot a second
     * request for the same address within 3000 ms.
     */
    public long lastConnectTime = 0L;
    public int lastPrinterType = -1;
    /**
     * Bound to the main looper, so the error callbacks posted by notifyError and onErrorCode run
     * on the app's main thread, not on the thread that found the error.
     */
    public final Handler callbackHandler;
    /**
     * Runs the page-sending loop. waitDataCommit and waitDataCommitNew replace it, and cancelPrint
     * and endPrint shut it down and set it to null.
     */
    public ExecutorService printExecutor = null;
    /**
     * Runs the page-request loop that waitDataCommitNew starts. cancelPrint and endPrint shut it
     * down and set it to null.
     */
    public ExecutorService dataExecutor = null;
    /**
     * Static heartbeat thread shared by all instances. startPrintTask replaces it. close and
     * closeTransport mark it disconnected and drop it. isConnected falls back on its state when no
     * Application is stored.
     */
    public static HeartbeatThread activeJob;
    /**
     * connectPrinter sets it to 4 on every connect. It then takes voltageRange[0] for a
     * SeriesYFactory handler, and createProtocol sets it to 0 for the 1024 family.
     */
    public static int protocolLevel = 4;
    /**
     * startJob clears it on entry and sets it only after every check has passed and the session
     * loop has started.
     */
    public boolean jobStarted = false;
    /**
     * Acts only when the Bluetooth adapter turns off. It then unregisters itself, drops the socket
     * when connectMode is 0, and logs. Any exception inside is dropped.
     */
    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                // Only ACTION_STATE_CHANGED with EXTRA_STATE equal to STATE_OFF gets through.
                // ACL_DISCONNECTED and DISCOVERY_STARTED are in the filter but are ignored.
                if (!action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                        && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // It unregisters itself first, so it stays silent until the transport path of
                    // openPrinterByAddress registers it again.
                    context.unregisterReceiver(bluetoothReceiver);
                    if (transport != null && getConnectMode() == 0)
                        transport.disconnect();
                    PrintLog.error(JCPrinter.class.getSimpleName(), "onReceive", "收到关闭蓝牙广播");
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The callback gets connection events: onConnected, onDisconnected and onAbnormalState. It is
     * also handed to every status query and to the heartbeat.
     */
    public JCPrinter(ByteCallback callback) {
        this.statusListener = callback;
        this.callbackHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * These static accessors let the inner PrintSession and its anonymous classes read and replace
     * the outer printer's executors, streams, callback and handler.
     */
    public static ExecutorService getDataExecutor(JCPrinter printer) {
        return printer.dataExecutor;
    }

    public static ExecutorService setDataExecutor(JCPrinter printer, ExecutorService value) {
        printer.dataExecutor = value;
        return value;
    }

    public static InputStream getInput(JCPrinter printer) {
        return printer.getInputStream();
    }

    public static OutputStream getOutput(JCPrinter printer) {
        return printer.getOutputStream();
    }

    public static BroadcastReceiver getBluetoothReceiver(JCPrinter printer) {
        return printer.bluetoothReceiver;
    }

    public static Transport getTransport(JCPrinter printer) {
        return printer.transport;
    }

    public static int getConnectMode() {
        return connectMode;
    }

    public static PrintCallback getCallback(JCPrinter printer) {
        return printer.jobCallback;
    }

    public static Handler getCallbackHandler(JCPrinter printer) {
        return printer.callbackHandler;
    }

    public static ExecutorService getPrintExecutor(JCPrinter printer) {
        return printer.printExecutor;
    }

    public static ExecutorService setPrintExecutor(JCPrinter printer, ExecutorService value) {
        printer.printExecutor = value;
        return value;
    }

    public static int getPaperType(JCPrinter printer) {
        return printer.paperType;
    }

    /**
     * Maps printerType to a PrinterFactory. Listed codes get a fixed factory and keep their code.
     * Any other code is matched by family in the default branch, which also rewrites printerType
     * to that family's code, so that later switches such as sendJobSetting see a known value. It
     * returns null when the family is unknown too, and connectPrinter then disconnects. Most
     * factories take the protocol version, but the 770, 772 and 774 cases take connType.
     */
    public final PrinterFactory createProtocol(int connType, int sdkVersion, ByteCallback callback) {
        switch (printerType) {
            case 256:
            case 257:
            case 258:
                return new SeriesUFactory(sdkVersion);
            case 260:
            case 262:
                return new SeriesWFactory(sdkVersion);
            case 272:
            case 273:
            case 274:
                return new SeriesGFactory(sdkVersion);
            case 512:
            case 514:
            case 1536:
                return new SeriesAFactory(sdkVersion);
            case 513:
                return new SeriesVFactory(sdkVersion);
            case 768:
            case 769:
                return new ProtocolFactoryC(sdkVersion);
            case 770:
                return new ProtocolFactoryD(connType);
            case 771:
            case 776:
                return new ProtocolFactory(sdkVersion);
            case 772:
                return new ModelProtocolFactory(connType);
            case 774:
                return new PrinterModelConfig(connType);
            case 775:
                return new JcPrinterConfig(sdkVersion);
            case 1025:
                return new SeriesIIFactory(sdkVersion);
            case 1792:
                return new SeriesHFactory(sdkVersion);
            case 2049:
            case 2050:
            case 2051:
            case 2052:
                return new SeriesTFactory(sdkVersion);
            case 2304:
                return new SeriesBFactory(sdkVersion);
            case 2560:
                return new SeriesZFactory(sdkVersion);
            case 2816:
                return new SeriesKFactory(sdkVersion);
            case 3584:
                return new SeriesIFactory(sdkVersion);
            case 3840:
                return new SeriesFFactory(sdkVersion);
            case 4096:
                return new SeriesDFactory(sdkVersion);
            case 4352:
                return new SeriesEFactory(sdkVersion);
            case 4608:
                return new SeriesJFactory(sdkVersion);
            case 4864:
                return new SeriesGGFactory(sdkVersion);
            case 4865:
                return new SeriesHHFactory(sdkVersion);
            case 5120:
                return new SeriesXFactory(sdkVersion);
            default:
                PrintLog.debug(PrintSession.class.getSimpleName(), "conn", "走默认配置");
                // The shift pair clears the low 8 bits. For example, 785 >> 8 is 3, and 3 << 8 is
                // 768, so that code lands in the 768 case; with sdkVersion 2 it becomes 775 with
                // JcPrinterConfig. A code of -1 gives -256, which matches nothing, so the result
                // is null.
                switch (printerType >> 8 << 8) {
                    case 768:
                        // In the 768 and 256 families, protocol version 2 or above picks the newer
                        // factory and the higher family code.
                        if (sdkVersion >= 2) {
                            printerType = 775;
                            return new JcPrinterConfig(sdkVersion);
                        } else {
                            printerType = 771;
                            return new ProtocolFactory(sdkVersion);
                        }
                    case 256:
                        if (sdkVersion >= 2) {
                            printerType = 260;
                            return new SeriesWFactory(sdkVersion);
                        } else {
                            printerType = 256;
                            return new SeriesUFactory(sdkVersion);
                        }
                    case 512:
                    case 1536:
                        printerType = 512;
                        return new SeriesAFactory(sdkVersion);
                    // The 1024 family is the only case in this switch that also lowers the static
                    // protocolLevel, to 0.
                    case 1024:
                        protocolLevel = 0;
                        printerType = 1025;
                        return new SeriesIIFactory(sdkVersion);
                    case 1792:
                        printerType = 1792;
                        return new SeriesHFactory(sdkVersion);
                    case 2048:
                        printerType = 2049;
                        return new SeriesTFactory(sdkVersion);
                    case 2304:
                        printerType = 2304;
                        return new SeriesBFactory(sdkVersion);
                    case 2560:
                        printerType = 2560;
                        return new SeriesZFactory(sdkVersion);
                    case 4096:
                        printerType = 4096;
                        return new SeriesDFactory(sdkVersion);
                    case 2816:
                        printerType = 2816;
                        return new SeriesKFactory(sdkVersion);
                    case 4608:
                        printerType = 4608;
                        return new SeriesJFactory(sdkVersion);
                    case 3584:
                        printerType = 3584;
                        return new SeriesIFactory(sdkVersion);
                    case 5120:
                        printerType = 5120;
                        return new SeriesXFactory(sdkVersion);
                    case 3840:
                        printerType = 3840;
                        return new SeriesFFactory(sdkVersion);
                    case 4352:
                        printerType = 4352;
                        return new SeriesEFactory(sdkVersion);
                    case 4864:
                        printerType = 4864;
                        // The 4864 family is the only one that depends on the static connectMode,
                        // so it must be set before this call.
                        if (connectMode == 1)
                            return new SeriesHHFactory(sdkVersion);
                        else
                            return new SeriesGGFactory(sdkVersion);

                }
                // An unknown family falls through to the return of null below.
                break;
        }
        return null;
    }

    /**
     * Returns the hardware version, which is cached in printParams. Code 52993 answers "-3"
     * without any query, and any cached value other than "-1" or "-2" is returned as it is.
     * Otherwise code 99 reads the version from the DetongFactory printer, other codes query the
     * connected printer, and when there is no link "-1" is stored and returned.
     */
    public String getPrinterId() {
        if (printerType == 52993) {
            return "-3";
        }
        if (!printParams.getHardwareVersion().equals("-1") && !printParams.getHardwareVersion().equals("-2")) {
            return printParams.getHardwareVersion();
        }
        // For code 99 the printer must pass checkPrinterStatus first, and an empty version string
        // is stored as "-1", so the next call tries again.
        if (printerType == 99) {
            if (checkPrinterStatus() != 0) {
                printParams.setHardwareVersion("-1");
                return printParams.getHardwareVersion();
            }
            if (protocolHandler == null) {
                return "-1";
            }
            String hardwareVersion = ((DetongFactory) protocolHandler).getPrinter().d().c;
            if (TextUtils.isEmpty(hardwareVersion)) {
                printParams.setHardwareVersion("-1");
                return printParams.getHardwareVersion();
            }
            printParams.setHardwareVersion(hardwareVersion);
        } else if (protocolHandler != null && isConnected()) {
            // FeatureSwitch is off while the query talks to the printer, and it is turned back on
            // after the cache is updated.
            FeatureSwitch.getInstance().setEnabled(false);
            PrinterInfo2 params = queryParams();
            // When the combined info reply reports -3 in getSupportGetPrinterInfo, the id comes
            // from its own queryPrinterId exchange. Otherwise the whole reply replaces the cache,
            // which sets the hardware version too.
            if (params.getSupportGetPrinterInfo() == -3) {
                printParams.setHardwareVersion(protocolHandler.getConfig().queryPrinterId(transport.getOutputStream(), transport.getInputStream(), statusListener));
            } else {
                printParams.copyFrom(params);
            }
            FeatureSwitch.getInstance().setEnabled(true);
        } else {
            printParams.setHardwareVersion("-1");
        }

        return printParams.getHardwareVersion();
    }

    /**
     * Needs a non-null protocolHandler and transport. The callers check isConnected before calling
     * it.
     */
    public final PrinterInfo2 queryParams() {
        return protocolHandler.getConfig().queryPrinterInfo(transport.getOutputStream(), transport.getInputStream(), statusListener);
    }

    /**
     * 获取打印机参数
     */
    public HashMap getPrinterInfoMap() {
        FeatureSwitch.getInstance().setEnabled(false);
        HashMap map = new HashMap(7);
        if (isSpecialModel()) {
            map.putAll(PrinterInfoDefaults.getDefaults(false));
        } else {
            FeatureSwitch.getInstance().setEnabled(false);
            PrinterFactory handler = protocolHandler;
            if (handler != null && isConnected()) {
                getPrinterId();
                // DataSend.lock makes this exchange wait for any other code that holds the same
                // lock, so the request and reply are not mixed with theirs.
                synchronized (DataSend.lock) {
                    map = handler.getConfig().queryPrinterInfoMap(transport.getOutputStream(), transport.getInputStream(), statusListener, printParams.getHardwareVersion());
                }
                FeatureSwitch.getInstance().setEnabled(true);
                return map;
            }
            map.putAll(PrinterInfoDefaults.getDefaults(true));
        }
        FeatureSwitch.getInstance().setEnabled(true);
        return map;
    }

    /**
     * Returns the software version, cached in printParams. A cached value is reused only when it
     * is not "-1" or "-2" and either contains a dot or the hardware version is "-3". For example,
     * a cached "3" next to hardware "1.2" is queried again. The query paths match getPrinterId,
     * except that code 99 stores an empty string as "-1".
     */
    public String getFirmwareVersion() {
        if (printerType == 52993) {
            return "-3";
        }
        if (!printParams.getSoftwareVersion().equals("-1") && !printParams.getSoftwareVersion().equals("-2") && (printParams.getSoftwareVersion().contains(".") || printParams.getHardwareVersion().equals("-3")))
            return printParams.getSoftwareVersion();
        if (printerType == 99) {
            if (checkPrinterStatus() != 0) {
                printParams.setSoftwareVersion("-1");
                return printParams.getSoftwareVersion();
            }
            String softwareVersion = ((DetongFactory) protocolHandler).getPrinter().d().d;
            printParams.setSoftwareVersion(TextUtils.isEmpty(softwareVersion) ? "-1" : softwareVersion);
        } else if (protocolHandler != null && isConnected()) {
            FeatureSwitch.getInstance().setEnabled(false);
            PrinterInfo2 params = queryParams();
            if (params.getSupportGetPrinterInfo() == -3) {
                String softwareVersion = protocolHandler.getConfig().queryFirmwareVersion(transport.getOutputStream(), transport.getInputStream(), statusListener);
                // When the hardware version has a dot and the first answer is "-3", the version is
                // asked once more, and the second answer is kept whatever it is.
                if (printParams.getHardwareVersion().contains(".") && softwareVersion.equals("-3"))
                    softwareVersion = protocolHandler.getConfig().queryFirmwareVersion(transport.getOutputStream(), transport.getInputStream(), statusListener);
                printParams.setSoftwareVersion(softwareVersion);
            } else {
                printParams.copyFrom(params);
            }

            FeatureSwitch.getInstance().setEnabled(true);
        } else {
            printParams.setSoftwareVersion("-1");
        }

        return printParams.getSoftwareVersion();
    }

    /**
     * Returns the device code, or -1 when the reply has no payload for DEVICE_CODE_REPLY;
     * connectPrinter treats -1 as a failed connection.
     */
    public final int readDeviceCode(int mode) {
        OutputStream out = transport.getOutputStream();
        InputStream in = transport.getInputStream();
        byte[] replyHead = PrinterConstants.DEVICE_CODE_REPLY;
        byte[] raw = DataSend.queryInfo(out, in, replyHead, 8, statusListener, false);
        byte[] payload = PrinterParser.extractPayload(raw, replyHead);
        if (payload == null) return -1;
        // The payload bytes become an int that connectPrinter stores as printerType, so a bad
        // reply shows up as -1 and ends the connect.
        return PrinterParser.bytesToInt(payload);
    }

    /**
     * Sets printState back to 0, so a later startJob is allowed, and posts the error to the main
     * thread. The callback gets the code shifted right by 8 at level 3. For example, 5888 gives
     * 23, 2304 gives 9, 4352 gives 17, 4096 gives 16, 4608 gives 18 and 7936 gives 31.
     */
    public final void notifyError(final int errorCode, final PrintCallback callback) {
        PrintLog.errorCode(JCPrinter.class.getSimpleName(), "handleErrorCode", errorCode);
        this.printState = 0;
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.notifyError(errorCode >> 8, 3);
            }
        });
    }

    /**
     * 保存Application参数
     *
     * @param application 正在运行的app实例
     */
    public boolean setApplication(Application application) {
        if (application == null) return false;
        this.application = application;
        return true;
    }

    /**
     * 三代打印机
     */
    public final boolean isSeriesThree() {
        return (printerType / 256) == 3;
    }

    /**
     * 检测打印机是否在线及错误
     *
     * @return 0   正常
     * -1  连接异常
     */
    public int checkPrinterStatus() {
        if (printerType == 99) {
            if (!isPrinterConnected()) return -1;
            return 0;
        } else if (printerType == 52993) {
            if (!isPrinterReady()) return -1;
            return 0;
        } else if (isConnected()) return DataSend.waitForReady(transport.getOutputStream(), transport.getInputStream(), statusListener, false);
        return -1;
    }

    /**
     * 作为连接成功的标志
     */
    public final boolean isConnected() {
        if (transport == null)
            return false;
        if (!transport.isConnected() || transport.getOutputStream() == null || transport.getInputStream() == null) {
            PrintLog.info(JCPrinter.class.getSimpleName(), "isInitForConnectSuccess", "socket连接状态为未连接");
            return false;
        }
        if (application != null)
            return transport.checkReady(application);
        return activeJob != null ? activeJob.isConnected() : BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * Any exception gives false. commitData in PrintSession calls this for each page to decide
     * whether the EPC hex strings are decoded.
     */
    public boolean supportsEpc() {
        try {
            if (protocolHandler != null && isConnected()) {
                return protocolHandler.getConfig().isEpcSupported();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reports whether the printer supports RFID, by code. A SeriesYFactory handler needs a
     * non-empty supportedRfid, and then the first or second character of volume must be '1'. Codes
     * 512, 513 and 514 need a hardware version of at least 3. Family 3 and codes 2816, 4608 and
     * 4096 use the cached flag, or true when the cache did not come from the info query. Any other
     * code gives false.
     */
    public boolean isSupportedSetting() {
        if (protocolHandler != null && protocolHandler instanceof SeriesYFactory) {
            if (printerInfo == null || TextUtils.isEmpty(printerInfo.supportedRfid)) return false;
            // Character positions 0 and 1 are read, so volume must have at least two characters
            // when the first one is not '1'.
            return printerInfo.volume.charAt(0) == '1' || printerInfo.volume.charAt(1) == '1';
        } else if (printerType == 512 || printerType == 514 || printerType == 513) {
            // getPrinterId refreshes the cached hardware version before it is read as a number.
            getPrinterId();
            return printParams.getHardwareVersionAsDouble() >= 3;
        } else if (isSeriesThree() || printerType == 2816 || printerType == 4608 || printerType == 4096) {
            if (printParams.getSupportGetPrinterInfo() == 0) {
                return printParams.isSupportRfid();
            } else {
                return true;
            }
        } else if (printerType == 1024 || printerType == 1792 || printerType == 3840 || printerType == 4352
                || printerType == 3584 || printerType == 5120 || printerType == 1025 || printerType == 2049
                || printerType == 2050 || printerType == 2051 || printerType == 2052 || printerType == 2304
                || printerType == 2560 || printerType == 4864 || printerType == 4865 || printerType == 272
                || printerType == 273 || printerType == 274) {
            // For this group, a cache that did not come from the info query is refreshed from the
            // printer first. If the info query still does not report 0, RFID support is set to
            // true and stored in the cache.
            if (printParams.getSupportGetPrinterInfo() != 0) {
                if (protocolHandler == null || !isConnected()) return false;
                FeatureSwitch.getInstance().setEnabled(false);
                PrinterInfo2 param = queryParams();
                FeatureSwitch.getInstance().setEnabled(true);
                printParams.copyFrom(param);
            }
            if (printParams.getSupportGetPrinterInfo() == 0) {
                return printParams.isSupportRfid();
            } else {
                printParams.setSupportRfid(true);
                return printParams.isSupportRfid();
            }

        }
        return false;
    }

    /**
     * 是否是特殊机型
     */
    public final boolean isSpecialModel() {
        return printerType == 99 || printerType == 52993 || printerType == 53249;
    }

    /**
     * 此方法添加了移除系统中有关德佟打印机的app生命周期监听器
     */
    public final boolean removeLifecycleCallbacks() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //移除德佟打印机生命周期监听器
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    // The Application comes from ActivityThread.currentApplication, not from the
                    // stored field, so this works even when setApplication was never called.
                    Application application = (Application) activityThreadClass.getMethod("currentApplication").invoke(null);
                    Class<?> applicationClass = Class.forName("android.app.Application");
                    Field mActivityLifecycleCallbacksField = applicationClass.getDeclaredField("mActivityLifecycleCallbacks");
                    mActivityLifecycleCallbacksField.setAccessible(true);
                    ArrayList<Application.ActivityLifecycleCallbacks> callbacks = (ArrayList<Application.ActivityLifecycleCallbacks>) mActivityLifecycleCallbacksField.get(application);
                    for (Application.ActivityLifecycleCallbacks callback : callbacks)
                        if (callback.getClass().getCanonicalName() != null && callback.getClass().getCanonicalName().equals("com.syrovia.common.v")) {
                            PrintLog.info("JCPrinter", "keepConnectionInBackground", "remove DETONG sdk activity lifecycle success");
                            application.unregisterActivityLifecycleCallbacks(callback);
                        }
                } catch (Exception e) {
                    PrintLog.info("JCPrinter", "keepConnectionInBackground", "remove DETONG sdk activity lifecycle failed " + e.getMessage());
                }
            }
        }, 1000L);
        return true;
    }

    /**
     * Only mode 0 is accepted, and any other mode returns -1 without changing state. The
     * Application is stored first, so that the transport path can register the Bluetooth receiver.
     */
    public synchronized int openPrinterExternal(Application application, String address, int mode) {
        PrintLog.info("JCPrinter", "openPrinterByAddress", "外部调用连接");
        if (mode != 0) return -1;
        setApplication(application);
        return openPrinterByAddress(address);
    }

    /**
     * 蓝牙连接打印机，并尝试更新其状态与模式。
     *
     * @param address 打印机MAC地址
     * @return 连接状态码
     */
    public synchronized int openPrinterByAddress(String address) {

        PrintLog.info("JCPrinter", "openPrinterByAddress", "外部调用");
        // 设置连接模式为地址连接
        connectMode = 0;
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC string, and that
        // exception reaches the caller.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // 获取远程设备
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Discovery is stopped before connecting, since an ongoing Bluetooth scan slows new
        // connections.
        if (bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        device.getBondState();
        String printerName = device.getName();
        // Without a device name the printer cannot be sorted into a path, so the call reports a
        // disconnect and fails.
        if (TextUtils.isEmpty(printerName)) {
            statusListener.onDisconnected();
            return -1;
        }
        // These are name patterns matched case-insensitively against the whole name. For example,
        // "B11-12345678" matches the first pattern (B, two 1s, an optional letter, a dash and 8 to
        // 12 digits), and "S1-123456789" matches the [ST]\d pattern.
        boolean type2 = Pattern.compile("^B[1]{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE)
                .matcher(printerName).matches() || Pattern.compile("^B[5][0][a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE)
                .matcher(printerName).matches() || Pattern.compile("^U\\d{2}[a-zA-Z]?-\\d{8,12}$", Pattern.CASE_INSENSITIVE)
                .matcher(printerName).matches() || Pattern.compile("^[ST]\\d-\\d{8,12}$", Pattern.CASE_INSENSITIVE)
                .matcher(printerName).matches() || Pattern.compile("^JC-M[9][0]-\\d{8,12}$", Pattern.CASE_INSENSITIVE)
                .matcher(printerName).matches();
        // Matches a B3 prefix, an underscore and 4 to 6 digits, for example "B3_12345".
        boolean type3 = Pattern.compile("^B[3]_\\d{4,6}$", Pattern.CASE_INSENSITIVE).matcher(printerName).matches();
        // matches() needs the whole name to be "RF-BHS", ignoring case, since the pattern has no
        // wildcard. Such a device is turned away with -1 below.
        boolean type4 = Pattern.compile("^RF-BHS", Pattern.CASE_INSENSITIVE).matcher(printerName).matches();
        boolean type5 = printerName.startsWith("T2") || printerName.startsWith("BTP") || printerName.startsWith("T2S");
        // The prefix test runs before the patterns, so "T2-12345678", which also fits the [ST]\d
        // pattern, takes this BluetoothPrinter path.
        if (type5) {
            this.macAddress = address;
            // The old code is saved first, because disconnectCurrent resets printerType to -1. A
            // previous 53249 connection gets a one-second pause before the new connect.
            int previousType = printerType;
            disconnectCurrent();
            if (previousType == 53249) {
                SystemClock.sleep(1000L);
            }
            // This path uses BluetoothPrinter's own connection and leaves transport untouched. It
            // returns 0 without calling statusListener.onConnected.
            protocolHandler = new BluetoothPrinter(application, statusListener);
            this.macAddress = address;
            if (!((BluetoothPrinter) protocolHandler).connect(macAddress)) {
                disconnectCurrent();
                return -1;
            }
            printerType = 53249;
            this.macAddress = address;
            this.printerName = printerName;
            return 0;
        }
        if (type2) {
            disconnectCurrent();
            boolean connected = false;
            try {
                protocolHandler = new DetongFactory(statusListener);
                this.macAddress = address;
                // Connects through the DetongFactory printer with an SPP address. Any Throwable,
                // including one thrown by the constructor, leaves connected false.
                connected = ((DetongFactory) protocolHandler).getPrinter().f(new IDzPrinter.e_2(this.macAddress, IDzPrinter.AddressType.SPP));
            } catch (Throwable e) {
            }
            // printerType is set to 99 before the result is checked, so that disconnectCurrent on
            // failure goes to closeSdkPrinter. With protocolHandler already null, the call there
            // throws inside its try and resetState still runs. The lifecycle cleanup is scheduled
            // either way.
            removeLifecycleCallbacks();
            printerType = 99;
            lastPrinterType = printerType;
            if (!connected) {
                protocolHandler = null;
                disconnectCurrent();
                return -1;
            }
            printerType = 99;
            this.macAddress = address;
            this.printerName = printerName;
            return 0;
        } else if (type3) {
            boolean connectFailed = false;
            // A status of 0 means the printer tracked so far still answers; either way it is
            // disconnected before the SdkPrinter connects.
            if (checkPrinterStatus() == 0) {
                disconnectCurrent();
                protocolHandler = new SdkPrinter(application);
                if (!((SdkPrinter) protocolHandler).applyCommand(address)) {
                    protocolHandler = null;
                    disconnectCurrent();
                    return -1;
                }
                this.macAddress = address;
                printerType = 52993;
                lastPrinterType = printerType;
                this.printerName = printerName;
                statusListener.onConnected(macAddress, connectMode);
                return 0;
            } else {
                disconnectCurrent();
                protocolHandler = new SdkPrinter(application);
                connectFailed = !((SdkPrinter) protocolHandler).applyCommand(address);
                // The code is set to 52993 even on failure, so that disconnectCurrent goes through
                // closeType2Printer, which ends in resetState.
                printerType = 52993;
                if (!connectFailed) {
                    this.macAddress = address;
                    printerType = 52993;
                    lastPrinterType = printerType;
                    this.printerName = printerName;
                    statusListener.onConnected(macAddress, connectMode);
                    return 0;
                }
                protocolHandler = null;
                disconnectCurrent();
                return -1;
            }
        } else if (type4) return -1;
        else {
            // 判断是否在3秒内之前连接过同一个打印机
            boolean isSameAddress = System.currentTimeMillis() - lastConnectTime < 3000L;
            // 如果地址相同且传送已连接，并且在3秒内连接过同一个打印机
            if (macAddress != null && macAddress.equals(address) && transport != null && transport.isConnected() && isSameAddress && activeJob != null)
                try {
                    // 等待2秒再进行下一步操作
                    Thread.sleep(2000L);
                    // 如果心跳已连接且特征开关已启用，返回0表示初始化成功
                    if (activeJob.isConnected() && FeatureSwitch.getInstance().isEnabled()) {
                        PrintLog.info("JCPrinter", "openPrinterByAddress", "return 0");
                        return 0;
                    }
                } catch (Exception e) {
                }
            // The quick path above returns 0 only when the same address connected within 3 s and
            // its heartbeat is still alive. Otherwise the color flags go back to single color and
            // the old link is closed before a new one is made.
            printFlags = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
            disconnectCurrent();
            this.macAddress = address;
            // 创建蓝牙传送对象
            transport = new BluetoothTransport(address);
            // The provisional code 256 sends a failed socket to closeTransport through
            // disconnectCurrent. connectPrinter replaces it with the code the printer reports.
            printerType = 256;
            this.printerName = printerName;
            // 尝试连接蓝牙
            if (transport.connect()) {
                // Waits one second after the socket opens before the first status query.
                SystemClock.sleep(1000L);
                int success = connectPrinter(0);
                // Only a successful connect records the time, so the quick path can only reuse a
                // link that finished connectPrinter.
                if (success == 0)
                    lastConnectTime = System.currentTimeMillis();
                // The receiver is unregistered first, so it is never registered twice. The
                // unregister call ignores the error for a receiver that is not registered.
                if (application != null) {
                    unregisterBluetoothReceiver();
                    registerBluetoothReceiver(application);
                }
                return success;
            }
            // The socket did not open. State is reset before the listener hears of the disconnect.
            resetState();
            statusListener.onDisconnected();
            return -1;
        }
    }

    public final void registerBluetoothReceiver(Application application) {
        // Three actions are registered, but the receiver acts only on STATE_CHANGED to off.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        application.registerReceiver(this.bluetoothReceiver, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        if (application == null) return;
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // ignoring it lets close and reconnect call this at any time.
            application.unregisterReceiver(this.bluetoothReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * 提交纸张类型
     */
    public final int commitPaperType(int paperType) {
        this.paperType = paperType;
        if (printerType == 99)
            return ((PrinterTaskA) protocolHandler.getTask()).commitPaperType(paperType);
        if (printerType == 52993)
            return ((PrinterTaskB) protocolHandler.getTask()).commitPaperType(paperType);
        if (protocolHandler == null || !this.isConnected()) {
            FeatureSwitch.getInstance().setEnabled(true);
            return -1;
        }
        FeatureSwitch.getInstance().setEnabled(false);
        this.getPrinterId();
        this.getFirmwareVersion();
        int result;
        synchronized (DataSend.lock) {
            result = this.protocolHandler.getCommands().sendPaperType(paperType, printParams.getSoftwareVersion(), this.transport.getOutputStream(), this.transport.getInputStream(), this.statusListener);
        }
        FeatureSwitch.getInstance().setEnabled(true);
        return result;
    }

    /**
     * Returns -3 for the special codes, -1 without a handler or link, and otherwise the factory's
     * answer for the given value, with FeatureSwitch off during the exchange.
     */
    public int queryPrintStatus(int value) {
        int result;
        if (this.isSpecialModel()) {
            result = -3;
        } else if (this.protocolHandler == null || !this.isConnected()) {
            result = -1;
        } else {
            FeatureSwitch.getInstance().setEnabled(false);
            result = this.protocolHandler.getCommands().queryPrintStatus(value, this.transport.getOutputStream(), this.transport.getInputStream(), this.statusListener);
            FeatureSwitch.getInstance().setEnabled(true);
        }

        return result;
    }

    /**
     * Same guards as queryPrintStatus. startJob passes its rowMode here and maps -3, -2 and -1 to
     * job errors.
     */
    public int queryJobStatus(int value) {
        int result;
        if (this.isSpecialModel()) {
            result = -3;
        } else if (this.protocolHandler == null || !this.isConnected()) {
            result = -1;
        } else {
            FeatureSwitch.getInstance().setEnabled(false);
            result = this.protocolHandler.getCommands().queryJobStatus(value, this.transport.getOutputStream(), this.transport.getInputStream(), this.statusListener);
            FeatureSwitch.getInstance().setEnabled(true);
        }

        return result;
    }

    /**
     * Does nothing before a handler exists, so it must be called after a successful connect.
     */
    public void setTotalCopies(int totalCopies) {
        if (protocolHandler != null)
            protocolHandler.getTask().setTotalCopies(totalCopies);
    }

    /**
     * 对支持的机型启动心跳查询任务
     */
    public final void sendJobSetting(int mode, ByteCallback callback) {
        // Starts the HEARTBEAT_CMD heartbeat only for these codes, as they stand after
        // createProtocol's rewrite. Other codes, including 4864 and 4865, get no heartbeat here.
        switch (printerType) {
            case 256:
            case 257:
            case 258:
            case 260:
            case 262:
            case 272:
            case 273:
            case 274:
            case 512:
            case 513:
            case 514:
            case 768:
            case 769:
            case 770:
            case 771:
            case 772:
            case 774:
            case 775:
            case 776:
            case 1025:
            case 1536:
            case 1792:
            case 2049:
            case 2050:
            case 2051:
            case 2052:
            case 2304:
            case 2560:
            case 2816:
            case 3584:
            case 3840:
            case 4096:
            case 4352:
            case 4608:
            case 5120:
                // The last argument is 0 here, while connectPrinter's level-3 path passes the
                // protocol version. The callback given here becomes the heartbeat's listener.
                this.startPrintTask(this.transport, callback, PrinterConstants.HEARTBEAT_CMD, printerType, mode, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a job in a fixed order. It rejects a missing handler (callback code 23) and any
     * printState other than 0 (code 9), then claims state 1. It commits the paper type on the path
     * that matches the code, and sets the row mode. It then applies the density when asked, checks
     * the color against printFlags, sets margin and quality for V4 tasks, and finally starts the
     * session loop chosen by the factory's mode.
     */
    public void startJob(int density, int paperType, int rowMode, boolean applyDensity, int color, int quality, final PrintCallback callback) {
        if (protocolHandler == null) {
            notifyError(5888, callback);
            return;
        }
        PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-进入方法:  density:" + density + "  paperType:" + paperType + "  color:" + color + "  quality:" + quality);
        // FeatureSwitch is turned off at entry. commitPaperType turns it back on after its
        // exchange.
        FeatureSwitch.getInstance().setEnabled(false);
        PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-判断打印状态:" + this.printState);
        if (this.printState != 0) {
            PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "failed to start job cause of wrong state:" + this.printState);
            this.notifyError(2304, callback);
            return;
        }
        // State 1 is claimed before any printer exchange. Every later failure that goes through
        // notifyError puts it back to 0.
        this.printState = 1;
        this.jobStarted = false;
        this.jobCallback = callback;
        int state;
        if (printerType == 99) {
            this.paperType = paperType;
            state = ((PrinterTaskA) this.protocolHandler.getTask()).commitPaperType(paperType);
        } else if (printerType == 52993) {
            this.paperType = paperType;
            state = ((PrinterTaskB) this.protocolHandler.getTask()).commitPaperType(paperType);
        } else if (printerType == 53249) {
            state = ((PrintTask) this.protocolHandler.getTask()).setPaperMode(paperType);
        } else {
            try {
                state = this.commitPaperType(paperType);
            } catch (Exception e) {
                PrintLog.info(JCPrinter.class.getSimpleName(), "startJob", "SDK测试-判断打印状态:" + e.getMessage());
                this.notifyError(5888, callback);
                return;
            }

            // A -1 from commitPaperType sends ABORT_CMD. If that write fails or the link is gone,
            // the error is 5888. Otherwise state stays -1 and the final else below reports 2304.
            if (state == -1) {
                try {
                    this.getOutputStream().write(PrinterConstants.ABORT_CMD);
                } catch (Exception e) {
                    this.notifyError(5888, callback);
                    return;
                }
                if (!this.isConnected()) {
                    this.notifyError(5888, callback);
                    return;
                }
            }
        }

        // -4 maps to 4352 (callback code 17), -3 to 4096 (16), and -2 or -1 to 2304 (9). Any other
        // value continues.
        if (state == -4) {
            this.notifyError(4352, callback);
        } else if (state == -3) {
            this.notifyError(4096, callback);
        } else if (state != -2 && state != -1) {
            int jobState;
            // Codes 99 and 52993 skip the row-mode step with jobState 0. Code 53249 uses
            // BluetoothPrinter.setPrintMode, and the rest ask the printer through queryJobStatus.
            if (printerType != 99 && printerType != 52993) {
                if (printerType == 53249) {
                    BluetoothPrinter bitmapPrinter = (BluetoothPrinter) this.protocolHandler;
                    if (!bitmapPrinter.setPrintMode(rowMode)) {
                        jobState = -1;
                    } else {
                        jobState = 0;
                    }
                } else {
                    jobState = this.queryJobStatus(rowMode);
                }
            } else {
                jobState = 0;
            }

            // -3 maps to 7936 (callback code 31), -2 to 2304 (9), and -1 to 4608 (18).
            if (jobState == -3) {
                this.notifyError(7936, callback);
            } else if (jobState == -2) {
                this.notifyError(2304, callback);
            } else if (jobState == -1) {
                this.notifyError(4608, callback);
            } else {
                FeatureSwitch.getInstance().setEnabled(false);
                int densityState = 0;
                // The density calls for codes 99 and 52993 return nothing, so densityState stays 0
                // for them.
                if (applyDensity) {
                    if (printerType == 99) {
                        ((PrinterTaskA) this.protocolHandler.getTask()).setDensity(density);
                    } else if (printerType == 52993) {
                        ((SdkPrinter) this.protocolHandler).setDensity(density);
                    } else if (printerType == 53249) {
                        densityState = ((PrintTask) this.protocolHandler.getTask()).setDarkness(density);
                    } else {
                        densityState = this.protocolHandler.getCommands().sendPrintSettings(printParams.getHardwareVersion(), density, this.transport.getOutputStream(), this.transport.getInputStream(), this.statusListener);
                    }
                }

                // -4 and -3 are reported straight to the callback as codes 19 and 30 with the
                // current state, and the job goes on. Only -2 and -1 stop it.
                if (densityState == -4) {
                    callback.notifyError(19, this.printState);
                } else if (densityState == -3) {
                    callback.notifyError(30, this.printState);
                } else if (densityState == -2 || densityState == -1) {
                    this.notifyError(2304, callback);
                    return;
                }

                int mode = this.protocolHandler.getMode();
                if (this.protocolHandler.getTask() instanceof ProtocolV4BaseTask) {
                    // Unsupported colors fall back to 0. For example, with the default flags
                    // {1,0,0,0,0,0,0,0}, color 1 reads a 0 and becomes 0, and color 9 is past the
                    // end and becomes 0. connectPrinter sets printFlags[1] and fills the flags
                    // from the TLV record.
                    if (color >= this.printFlags.length || this.printFlags[color] != 1) {
                        PrintLog.info("JCPrinter", "startJob", "不支持的颜色打印设置为单色打印color:" + color);
                        color = 0;
                    }
                    ((ProtocolV4BaseTask) this.protocolHandler.getTask()).setPrintMode(color);
                }

                if (this.protocolHandler.getTask() instanceof ProtocolV4PrinterTask) {
                    // The gap height is used as the margin only when the device-info read reports
                    // state 0. The quality setting is applied either way.
                    PaperInfo paperInfo = DataSend.readDeviceInfo(this.getOutputStream(), this.getInputStream());
                    if (paperInfo.state == 0) {
                        ((ProtocolV4PrinterTask) this.protocolHandler.getTask()).setMargin(paperInfo.gapHeightPixel);
                    }

                    ((ProtocolV4PrinterTask) this.protocolHandler.getTask()).setWriteMode(quality);
                }

                // A factory mode of 2 or above uses waitDataCommitNew, which starts its own
                // commit. Modes 0 and 1, and negative modes, use waitDataCommit and then
                // resumePrint.
                if (mode != 0 && mode != 1) {
                    if (mode >= 2) {
                        this.session.waitDataCommitNew();
                    } else {
                        this.session.waitDataCommit();
                        this.session.resumePrint();
                    }
                } else {
                    this.session.waitDataCommit();
                    this.session.resumePrint();
                }

                this.jobStarted = true;
            }
        } else {
            this.notifyError(2304, callback);
        }
    }

    /**
     * Picks the close routine by the current code. Each branch ends in resetState, so printerType
     * is -1 and macAddress is empty afterward.
     */
    public final void disconnectCurrent() {
        this.macAddress = "";
        if (printerType == 99)
            closeSdkPrinter(true);
        else if (printerType == 52993) {
            closeType2Printer();
        } else if (printerType == 53249) {
            closeType3Printer();
        } else {
            closeTransport();
        }
    }

    /**
     * 查询就绪状态
     */
    public final boolean isPrinterReady() {
        boolean ready = false;
        try {
            SdkPrinter printer = (SdkPrinter) this.protocolHandler;
            int status = printer.getStatus();
            if (status == 3) {
                ready = true;
            }
        } catch (Exception e) {
            ;
        }

        return ready;
    }

    /**
     * 发送版本指令加载打印机初始配置参数
     *
     * @param mode 连接方式
     */
    public final int connectPrinter(int mode) {
        int errorState;
        int protocolVersion;
        byte[] deviceState;
        int index;
        try {
            // Without a live link the code is reset to -1 and the listener hears of the disconnect
            // before any query.
            if (!this.isConnected()) {
                this.statusListener.onDisconnected();
                printerType = -1;
                return -1;
            }

            int firmwareVersion;
            byte[] status = DataSend.readPrinterStatus(this.transport.getOutputStream(), this.transport.getInputStream());
            // The status reply is matched in this order, and the first hit wins. The three version
            // markers give firmware 0, 1 or 2. CONNECT_BUSY_REPLY lets the connect continue with
            // errorState -4. CONNECT_REFUSED_REPLY (limit 8) aborts with -3, and anything else
            // aborts with -1.
            if (PrinterParser.containsSequence(status, PrinterConstants.CONNECT_LEVEL_0_REPLY)) {
                firmwareVersion = 0;
                errorState = 0;
            } else if (PrinterParser.containsSequence(status, PrinterConstants.CONNECT_LEVEL_1_REPLY)) {
                firmwareVersion = 1;
                errorState = 0;
            } else if (PrinterParser.containsSequence(status, PrinterConstants.CONNECT_LEVEL_2_REPLY)) {
                firmwareVersion = 2;
                errorState = 0;
            } else if (PrinterParser.containsSequence(status, PrinterConstants.CONNECT_BUSY_REPLY)) {
                firmwareVersion = 0;
                errorState = -4;
            } else if (PrinterParser.containsSequenceWithin(status, PrinterConstants.CONNECT_REFUSED_REPLY, 8)) {
                firmwareVersion = 0;
                errorState = -3;
            } else {
                firmwareVersion = 0;
                errorState = -1;
            }
            // Reset on every connect, before a TLV record can lower it.
            protocolLevel = 4;
            // A busy printer (-4) still connects and gets onAbnormalState at the end. -3 closes
            // the socket and returns -3, and -1 closes it and returns -1.
            if (errorState != 0 && errorState != -4) {
                if (-1 == errorState) {
                    this.disconnectTransport();
                    return -1;
                }
                PrintLog.info(JCPrinter.class.getSimpleName(), "checkPrinterConnect", "打印机忙碌-退出连接");
                this.disconnectTransport();
                return -3;
            }
            // From here on, printerType holds the printer's own code, so createProtocol and later
            // branches see the model.
            printerType = this.readDeviceCode(mode);
            this.lastPrinterType = printerType;
            if (printerType == -1) {
                this.disconnectTransport();
                return -1;
            }

            // A zero-filled buffer with index -1 stands in when no extended reply is read, so the
            // later index checks skip the packet settings.
            deviceState = new byte[80];
            if (firmwareVersion >= 2) {
                deviceState = DataSend.readExtendedInfo(this.getOutputStream(), this.getInputStream());
                index = ByteArrayMatcher.indexOfSubarray(deviceState, PrinterConstants.INFO_QUERY_REPLY);
                // The reply is used only when its head is found and the byte at index + 3 is at
                // least 13 when read unsigned. A positive field at offset 17 turns on color flag
                // 1, and a positive detectModelType result replaces the protocol version. For
                // example, firmware 2 with a detected 4 leads to SeriesYFactory(4).
                if (index != -1 && HexByteUtils.toUnsignedInt(deviceState[index + 3]) >= 13) {
                    if (PrinterInfoParser.readUInt16At17(deviceState, index) > 0)
                        printFlags[1] = 1;
                    protocolVersion = PrinterInfoParser.detectModelType(deviceState, index);
                    if (protocolVersion <= 0)
                        protocolVersion = firmwareVersion;
                } else {
                    protocolVersion = firmwareVersion;
                }
            } else {
                protocolVersion = firmwareVersion;
                index = -1;
            }

            // Protocol 4 and above always get SeriesYFactory. Lower versions go through
            // createProtocol, which may rewrite printerType or return null.
            if (protocolVersion >= 4) {
                this.protocolHandler = new SeriesYFactory(protocolVersion);
            } else {
                this.protocolHandler = this.createProtocol(mode, protocolVersion, this.statusListener);
            }
            if (this.protocolHandler == null) {
                this.disconnectCurrent();
                this.statusListener.onDisconnected();
                return -1;
            }
        } catch (PrinterException e) {
            this.statusListener.onDisconnected();
            return -1;
        }

        // Protocol 2 and above get packet settings. Any exception here, including a task that is
        // not a ProtocolV3PrinterTask, is only logged, and the connect still succeeds. The one
        // exception is a missing PRINTER_INFO_REPLY or TLV record, which ends it with -1.
        if (protocolVersion >= 2) {
            try {
                // A code-775 JcPrinterConfig gets the firmware version, which is queried once
                // here.
                if (printerType == 775 && this.protocolHandler instanceof JcPrinterConfig) {
                    String version = this.getFirmwareVersion();
                    ((JcPrinterConfig) this.protocolHandler).setFirmwareVersion(version);
                }

                ProtocolV3PrinterTask task = (ProtocolV3PrinterTask) this.protocolHandler.getTask();
                // The byte at index + 3 is read as the reply length. It gates the chunk settings
                // at 10 or more and the mode-1 name walk at more than 15.
                int lengthIndex = index + 3;
                byte infoLength = deviceState[lengthIndex];
                if (index != -1) {
                    task.setPacketLimits(PrinterInfoParser.readUInt16At6(deviceState, index), PrinterInfoParser.readPacketLimit(deviceState, index));
                    if (deviceState[lengthIndex] >= 10) {
                        task.setChunkConfig(PrinterInfoParser.readUInt16At10(deviceState, index), PrinterInfoParser.readChunkLimit(deviceState, index));
                    }

                    // The latest page number is passed on only when color flag 1 was set from the
                    // extended reply.
                    if (this.printFlags[1] > 0) {
                        int latestPage = PrinterInfoParser.readLatestPage(deviceState, index);
                        if (this.protocolHandler.getTask() instanceof ProtocolV4BaseTask) {
                            ((ProtocolV4BaseTask) this.protocolHandler.getTask()).setLatestPage(latestPage);
                        }
                    }
                }

                // In mode 1, the chunk settings are found by walking two length-prefixed fields,
                // and they override the ones set above. For example, with index 0, a byte of 5 at
                // 20 and a byte of 3 at 26, chunkIndex is 19 + 5 + 1 + 3 = 28. The size is then
                // the big-endian pair at 30 and 31, and the count is the byte at 32.
                if (mode == 1 && infoLength > 15) {
                    int nameIndex = index + 19;
                    // the byte at nameIndex is read but not used
                    byte nameLength = deviceState[nameIndex];
                    int firstLength = HexByteUtils.toUnsignedInt(deviceState[index + 20]);
                    int chunkIndex = nameIndex + firstLength + 1 + HexByteUtils.toUnsignedInt(deviceState[index + 20 + firstLength + 1]);
                    int chunkSize = (HexByteUtils.toUnsignedInt(deviceState[chunkIndex + 2]) << 8) + HexByteUtils.toUnsignedInt(deviceState[chunkIndex + 3]);
                    int chunkCount = HexByteUtils.toUnsignedInt(deviceState[chunkIndex + 4]);
                    task.setChunkConfig(chunkSize, chunkCount);
                }

                // Protocol 4 and above read the TLV info. A reply without PRINTER_INFO_REPLY ends
                // the connect with -1.
                if (protocolVersion >= 4) {
                    byte[] infoData = DataSend.readPrinterInfo(this.getOutputStream(), this.getInputStream());
                    int tlvIndex = ByteArrayMatcher.indexOfSubarray(infoData, PrinterConstants.PRINTER_INFO_REPLY);
                    if (tlvIndex == -1) {
                        this.disconnectCurrent();
                        this.statusListener.onDisconnected();
                        return -1;
                    }

                    if (this.protocolHandler instanceof SeriesYFactory) {
                        // A null parse result ends the connect with -1. Otherwise the record sets
                        // protocolLevel, the task's page limit, the factory config and printFlags,
                        // which startJob later checks by color index.
                        PrinterConfig config = PrinterInfoParser.parseTlvRecords(infoData, tlvIndex);
                        this.printerInfo = config;
                        if (config == null) {
                            this.disconnectCurrent();
                            this.statusListener.onDisconnected();
                            return -1;
                        }

                        int[] voltageRange = config.voltageRange;
                        // protocolLevel is taken from voltageRange[0] when the record has that
                        // range.
                        if (voltageRange != null) {
                            protocolLevel = voltageRange[0];
                        }

                        ((ProtocolV4BaseTask) this.protocolHandler.getTask()).setMaxPages(this.printerInfo.grayscaleMaxBuffer);
                        ((SeriesYFactory) this.protocolHandler).applyConfig(this.printerInfo);
                        PrinterInfoParser.fillDigitsFromString(this.printerInfo, this.printFlags);
                        if (this.protocolHandler.getTask() instanceof ProtocolV6PrinterTask) {
                            ProtocolV6PrinterTask v6Task = (ProtocolV6PrinterTask) this.protocolHandler.getTask();
                            PrinterConfig current = this.printerInfo;
                            // A V6 task sends compressed data in chunks of maxCompressedLines by
                            // default. That changes to imageCompressionMaxBytes when the first
                            // character of imageCompressionSupport is '1' and the value is not
                            // zero.
                            v6Task.sendCompressChunkSize = current.maxCompressedLines;
                            if (current.imageCompressionSupport.charAt(0) == '1' && this.printerInfo.imageCompressionMaxBytes.longValue() != 0L) {
                                ((ProtocolV6PrinterTask) this.protocolHandler.getTask()).sendCompressChunkSize = this.printerInfo.imageCompressionMaxBytes;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PrintLog.info("JCPrinter", "checkPrinterConnect", "set packet param error");
            }
        }

        try {
            // The version cache is cleared, so the first getPrinterId and getFirmwareVersion calls
            // ask the newly connected printer.
            printParams.reset();
            this.statusListener.onConnected(this.macAddress, connectMode);
            // Protocol 3 and above start the heartbeat with HEARTBEAT_LEVEL_3_CMD. Lower levels go
            // through sendJobSetting, which starts it only for the codes it lists.
            if (protocolVersion >= 3) {
                this.startPrintTask(this.transport, this.statusListener, PrinterConstants.HEARTBEAT_LEVEL_3_CMD, printerType, mode, protocolVersion);
            } else {
                this.sendJobSetting(mode, this.statusListener);
            }

            // A busy printer is reported only after onConnected, so the listener sees a connection
            // with an abnormal state and the method still returns 0.
            if (errorState == -4) {
                this.statusListener.onAbnormalState();
            }
            return 0;
        } catch (PrinterException e) {
            this.statusListener.onDisconnected();
            return -1;
        }
    }

    /**
     * Clears identity, caches, the parsed record and the color flags. It does not touch transport,
     * protocolHandler or the heartbeat, so callers close those first.
     */
    public final void resetState() {
        this.printerName = "";
        this.macAddress = "";
        printParams.reset();
        printerType = -1;
        this.lastPrinterType = -1;
        this.cachedStatus = "-1";
        this.cachedState = "-1";
        this.printFlags = new int[]{1, 0, 0, 0, 0, 0, 0, 0};
        this.printerInfo = null;
    }

    /**
     * 断开所有关联类中的连接
     * 释放资源，关闭连接，重制状态
     */
    public void close() {
        PrintLog.info("JCPrinter", "close", "外部调用");
        this.macAddress = "";
        unregisterBluetoothReceiver();
        HeartbeatThread job = activeJob;
        if (job != null) {
            job.setConnected(false);
            activeJob = null;
        }

        if (printerType == 99) {
            if (this.protocolHandler == null) {
                this.resetState();
            } else {
                PrintLog.info("JCPrinter", "close", "关闭德佟打印机");

                try {
                    if (((DetongFactory) this.protocolHandler).getPrinter().isPrinterOpened()) {
                        ((DetongFactory) this.protocolHandler).getPrinter().closePrinter();
                    }
                } catch (Throwable e) {
                    ;
                }

                this.resetState();
            }
        } else if (printerType == 52993) {
            try {
                ((SdkPrinter) this.protocolHandler).flush();
            } catch (Exception ex) {
            }
            resetState();
            statusListener.onDisconnected();
        } else if (printerType == 53249) {
            if (this.protocolHandler == null) {
                this.resetState();
            } else {
                PrintLog.info("JCPrinter", "close", "关闭新北洋打印机");
                BluetoothPrinter bluetoothPrinter = (BluetoothPrinter) this.protocolHandler;
                if (bluetoothPrinter.connection != null) try {
                    bluetoothPrinter.connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.resetState();
            }
        } else {
            if (this.transport == null) {
                this.resetState();
                this.statusListener.onDisconnected();
                return;
            }
            // The transport object is kept after disconnecting, while closeTransport sets it to
            // null.
            if (this.transport.isConnected()) this.transport.disconnect();
            if (this.protocolHandler != null)
                this.protocolHandler = null;
            this.resetState();
            this.statusListener.onDisconnected();
        }
    }

    /**
     * 关闭德佟打印机连接
     *
     * @param flag 关闭前是否清除打印机类型
     */
    public final void closeSdkPrinter(boolean flag) {
        try {
            if (((DetongFactory) this.protocolHandler).getPrinter().isPrinterOpened()) {
                if (flag) ((DetongFactory) this.protocolHandler).setPrinterType(null);
                ((DetongFactory) this.protocolHandler).getPrinter().closePrinter();
            }
        } catch (Throwable e) {
            ;
        }

        this.resetState();
    }

    /**
     * 停止心跳，关闭蓝牙连接并重置状态
     */
    public final void closeTransport() {
        HeartbeatThread job = activeJob;
        if (job != null) {
            job.setConnected(false);
            activeJob = null;
        }

        if (this.transport != null) {
            this.transport.disconnect();
            this.transport = null;
        }

        if (this.protocolHandler != null) {
            this.protocolHandler = null;
        }

        this.resetState();
    }

    /**
     * 关闭新北洋打印机
     */
    public final void closeType3Printer() {
        try {
            ((BluetoothPrinter) this.protocolHandler).disconnect();
        } catch (Throwable e) {
            ;
        }

        this.resetState();
    }

    /**
     * Flushes the SdkPrinter and drops any error before the reset.
     */
    public final void closeType2Printer() {
        try {
            ((SdkPrinter) this.protocolHandler).flush();
        } catch (Throwable e) {
            ;
        }

        this.resetState();
    }

    /**
     * 提交页面数据及打印参数
     */
    public void commitData(final List<String> zplLabelPages, final List<String> printSetParamsList, List<String> epcs) {
        PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "print size " + zplLabelPages.size());
        if (printState == 2) {
            PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "点击了pause正在提交数据");
        } else if (printState != 1) {
            return;
        }
        if (zplLabelPages.isEmpty() || printSetParamsList.isEmpty()) return;
        boolean abort = false;
        if (zplLabelPages.size() != printSetParamsList.size()) {
            if (jobCallback != null) jobCallback.notifyError(6, 0);
            abort = true;
        }

        // For example, 3 pages, 2 parameter sets and 2 EPCs report error 6 twice, once per check.
        // 3 pages, 2 parameter sets and no EPCs report it once.
        if (!epcs.isEmpty() && zplLabelPages.size() != epcs.size()) {
            if (jobCallback != null) jobCallback.notifyError(6, 0);
        } else if (!abort) {
            session.commitData(
                    zplLabelPages.toArray(new String[0]),
                    printSetParamsList.toArray(new String[0]),
                    epcs.toArray(new String[0])
            );
        }
    }

    /**
     * Does nothing when the socket is already down. It keeps the transport object and printerType
     * and clears only the version cache. connectPrinter uses it on refusal and failure.
     */
    public final void disconnectTransport() {
        if (!transport.isConnected())
            return;
        transport.disconnect();
        printParams.reset();
        statusListener.onDisconnected();
    }

    /**
     * Replaces the shared heartbeat. It installs a fresh PrinterStatus in PrinterConstants, marks
     * the new thread connected, turns FeatureSwitch on and runs the thread on the shared executor.
     * a and b receive the connect mode and the protocol level.
     */
    public final void startPrintTask(Transport transport, ByteCallback listener, byte[] cmd, int model, int a, int b) {
        if (activeJob != null)
            activeJob = null;
        PrinterConstants.printerStatus = new PrinterStatus();
        activeJob = new HeartbeatThread(transport, listener, cmd, model, a, b);
        activeJob.setConnected(true);
        FeatureSwitch.getInstance().setEnabled(true);
        ExecutorFactory.getInstance().execute(activeJob);
    }

    /**
     * Connected means any state other than Disconnected or Connecting. A missing handler, a null
     * state or any Throwable gives false.
     */
    public final boolean isPrinterConnected() {
        boolean connected = false;
        if (this.protocolHandler == null) {
            return false;
        } else {
            try {
                IDzPrinter.PrinterState state = ((DetongFactory) this.protocolHandler).getPrinter().e();
                if (state == null) {
                    return false;
                }

                if (!state.equals(IDzPrinter.PrinterState.Disconnected) && !state.equals(IDzPrinter.PrinterState.Connecting)) {
                    connected = true;
                }
            } catch (Throwable e) {
                ;
            }

            return connected;
        }
    }

    /**
     * printState is set to 0 in finally, so a new job can start even if endPrint throws.
     */
    public boolean finishPrinting() {
        try {
            PrintSession session = this.session;
            return session == null ? false : session.endPrint();
        } finally {
            this.printState = 0;
        }
    }

    public String getPrinterName() {
        return this.printerName;
    }

    /**
     * Returns null when no transport exists, as on the three non-transport paths.
     */
    public final InputStream getInputStream() {
        return this.transport == null ? null : this.transport.getInputStream();
    }

    public final OutputStream getOutputStream() {
        return this.transport == null ? null : this.transport.getOutputStream();
    }

    /**
     * 管理页面数据的提交与打印队列
     */
    public class PrintSession {

        /**
         * Pages waiting to be sent. commitData adds at the tail, and the sending loops poll from
         * the head; waitDataCommit puts an unfinished page back at the head.
         */
        public final LinkedBlockingDeque<PageTask> taskQueue = new LinkedBlockingDeque<>();
        /**
         * Paused loops wait on this monitor. waitDataCommit and waitDataCommitNew wake all waiters
         * and cancelPrint wakes one, and the queue-size check for requesting pages runs under it.
         */
        public final Object lock = new Object();
        /**
         * Set when the waitDataCommitNew loop asks for pages and cleared by commitData, so only
         * one request is outstanding at a time.
         */
        public boolean dataRequested = false;
        /**
         * Next page index. Both session loops set it to 1 at job start, and each queued page takes
         * the current value and increments it, so requestPages is asked from the next page
         * expected.
         */
        public final AtomicInteger taskCounter = new AtomicInteger();
        /**
         * Forwards job events to jobCallback through getCallback, so it reads the callback stored
         * by the last startJob. onErrorCode decides whether a failure pauses or ends the job.
         */
        public final PrintCallback printListener = new PrintCallback() {
            @Override
            public void notifyPause(boolean paused) {
                getCallback(JCPrinter.this).notifyPause(paused);
            }

            @Override
            public void notifyFinish(boolean finished) {
                getCallback(JCPrinter.this).notifyFinish(finished);
            }

            @Override
            public void notifyProgress(double progress) {
                getCallback(JCPrinter.this).notifyProgress(progress);
            }

            @Override
            public void notifyStatusWithExtras(int page, int quantity, HashMap<String, Object> extras) {
                getCallback(JCPrinter.this).notifyStatusWithExtras(page, quantity, extras);
            }

            @Override
            public void requestPages(int page, int quantity) {
                getCallback(JCPrinter.this).requestPages(page, quantity);
            }

            @Override
            public void onErrorCode(final int errorCode) {
                PrintLog.error(PrintSession.class.getSimpleName(), "onError", "error code " + Integer.toHexString(errorCode));
                JCPrinter.this.printState = 4;
                // The caller sees the error code shifted right by 8. For example, 1540 and 1543
                // both become 6.
                int busyFlag = errorCode >> 8;

                // A recoverable error pauses the job and reports level 2. Any other error cancels
                // the job unless it is terminal, resets state, stops the print executor and
                // reports level 3.
                if (PrinterConstants.ErrorClassifier.isRecoverable(errorCode)) {
                    PrintSession.this.pausePrint();
                    getCallbackHandler(JCPrinter.this).post(new Runnable() {
                        @Override
                        public void run() {
                            getCallback(JCPrinter.this).notifyError(busyFlag, 2);
                        }
                    });
                } else {
                    if (!PrinterConstants.ErrorClassifier.isTerminal(errorCode)) {
                        PrintSession.this.cancelPrint();
                    }

                    JCPrinter.this.printState = 0;
                    if (getPrintExecutor(JCPrinter.this) != null) {
                        getPrintExecutor(JCPrinter.this).shutdownNow();
                    }

                    getCallbackHandler(JCPrinter.this).post(new Runnable() {
                        @Override
                        public void run() {
                            getCallback(JCPrinter.this).notifyError(busyFlag, 3);
                        }
                    });
                }
            }

            @Override
            public void notifyError(int code, int level) {
            }
        };

        /**
         * Turns each page into a PageTask and queues it. It stops early once the job has failed
         * (4), ended (3) or lost its handler. Width and height come from the
         * printerImageProcessingInfo object, and a missing object or field sends error 1540 and
         * stops, while pages already queued stay queued.
         */
        public void commitData(String[] layoutData, String[] imageParams, String[] epcData) {
            PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "进入commitData " + layoutData);
            if (layoutData.length != imageParams.length) return;
            for (int i = 0; i < layoutData.length; i++) {
                if (JCPrinter.this.printState == 4 || JCPrinter.this.printState == 3 || JCPrinter.this.protocolHandler == null)
                    break;
                // buildPage receives the paper type last set on the outer printer.
                Object pageData = JCPrinter.this.protocolHandler.getTask().buildPage(layoutData[i], imageParams[i], getPaperType(JCPrinter.this));
                // getAndAdd returns the index before incrementing it, so the first page of a job
                // is 1. A missing printQuantity gives a quantity of 0.
                final PageTask pagePrintTask = new PageTask(taskCounter.getAndAdd(1), pageData, getPrintQuantity(imageParams[i]));

                try {
                    JSONObject imageProcessingInfo = new JSONObject(imageParams[i]).getJSONObject("printerImageProcessingInfo");
                    pagePrintTask.width = imageProcessingInfo.getInt("width");
                    pagePrintTask.height = imageProcessingInfo.getInt("height");
                } catch (JSONException | NullPointerException e) {
                    printListener.onErrorCode(1540);
                    return;
                }
                // EPC strings are decoded only when the printer supports EPC and EPC data was
                // sent. A bad hex string sends error 1543 and stops.
                if (JCPrinter.this.supportsEpc() && epcData.length != 0) {
                    try {
                        PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "epc: " + epcData[i]);
                        pagePrintTask.payload = HexByteUtils.hexToBytes(epcData[i]);
                    } catch (NumberFormatException e) {
                        printListener.onErrorCode(1543);
                        return;
                    }
                }

                try {
                    PrintLog.debug(JCPrinter.class.getSimpleName(), "commitData", "printTask is " + pagePrintTask);
                    taskQueue.add(pagePrintTask);
                } catch (Exception e) {
                    PrintLog.exception(PrintSession.class.getSimpleName(), "commitData", e);
                }
            }

            // Clearing the flag lets the request loop of waitDataCommitNew ask for more pages. The
            // early error returns above skip it.
            dataRequested = false;
        }

        /**
         * 要求任务中止
         */
        public boolean cancelPrint() {
            PrintLog.debug(PrintSession.class.getSimpleName(), "cancelPrint", "begin");
            if (JCPrinter.this.printState == 3) {
                PrintLog.debug(PrintSession.class.getSimpleName(), "cancelPrint", "end");
                return true;
            }

            if (JCPrinter.this.protocolHandler == null) {
                if (getCallback(JCPrinter.this) != null)
                    getCallback(JCPrinter.this).notifyError(23, 2);
                printListener.notifyFinish(false);
                return false;
            }

            JCPrinter.this.printState = 3;
            boolean cancelled = false;
            try {
                cancelled = JCPrinter.this.protocolHandler.getTask().cancelJob(getOutput(JCPrinter.this), getInput(JCPrinter.this), printListener);
            } catch (PrinterException e) {
                PrintLog.exception(JCPrinter.class.getSimpleName(), "cancelPrint", e);
            } finally {
                JCPrinter.this.printState = 0;
                printListener.notifyFinish(cancelled);
            }

            synchronized (lock) {
                lock.notify();
            }

            if (getPrintExecutor(JCPrinter.this) != null) {
                getPrintExecutor(JCPrinter.this).shutdownNow();
                // isShutdown is true as soon as shutdownNow returns, so this wait does not block
                // on a running task.
                while (!getPrintExecutor(JCPrinter.this).isShutdown())
                    SystemClock.sleep(10L);
            }
            if (getDataExecutor(JCPrinter.this) != null) {
                getDataExecutor(JCPrinter.this).shutdownNow();
            }
            JCPrinter.setDataExecutor(JCPrinter.this, null);
            JCPrinter.setPrintExecutor(JCPrinter.this, null);
            PrintLog.debug(PrintSession.class.getSimpleName(), "cancelPrint", "end");
            return cancelled;
        }

        /**
         * 结束打印任务并关闭打印线程
         */
        public boolean endPrint() {

            PrintLog.debug(PrintSession.class.getSimpleName(), "endPrint", "begin");
            if (JCPrinter.this.protocolHandler == null) {
                if (getCallback(JCPrinter.this) != null)
                    getCallback(JCPrinter.this).notifyError(23, 2);
                printListener.notifyFinish(false);
                return false;
            }

            boolean state = JCPrinter.this.protocolHandler.getTask().endJob(getOutput(JCPrinter.this), getInput(JCPrinter.this), printListener);
            JCPrinter.this.printState = 3;
            ExecutorService service = getPrintExecutor(JCPrinter.this);
            if (service != null) {
                service.shutdownNow();
                while (!service.isShutdown())
                    SystemClock.sleep(10L);
            }

            if (getDataExecutor(JCPrinter.this) != null) {
                getDataExecutor(JCPrinter.this).shutdownNow();
            }

            JCPrinter.setDataExecutor(JCPrinter.this, null);
            JCPrinter.setPrintExecutor(JCPrinter.this, null);
            PrintLog.debug(PrintSession.class.getSimpleName(), "endPrint", "end");
            printListener.notifyFinish(true);
            return state;
        }

        /**
         * For example, {"printerImageProcessingInfo":{"printQuantity":2}} gives 2, and any JSON
         * error gives 0.
         */
        public final int getPrintQuantity(String args) {
            try {
                JSONObject params = new JSONObject(args);
                return params.getJSONObject("printerImageProcessingInfo").getInt("printQuantity");
            } catch (JSONException e) {
                return 0;
            }
        }

        /**
         * Pauses only from state 1 or 4. It sets state 2, which makes the waitDataCommit loop wait
         * on lock, and asks the task to pause. Errors from the task are logged and still return
         * true. From any other state it reports notifyPause(false).
         */
        public boolean pausePrint() {
            PrintLog.debug(PrintSession.class.getSimpleName(), "pausePrint", "begin");
            if (JCPrinter.this.printState == 1 || JCPrinter.this.printState == 4) {
                if (JCPrinter.this.protocolHandler == null) {
                    if (getCallback(JCPrinter.this) != null) {
                        getCallback(JCPrinter.this).notifyError(23, 2);
                    }

                    return false;
                } else {
                    JCPrinter.this.printState = 2;

                    try {
                        JCPrinter.this.protocolHandler.getTask().pauseWaitPage(getInput(JCPrinter.this), getOutput(JCPrinter.this));
                    } catch (PrinterException e) {
                        PrintLog.exception(JCPrinter.class.getSimpleName(), "pausePrint", e);
                    }

                    PrintLog.debug(PrintSession.class.getSimpleName(), "pausePrint", "end2");
                    return true;
                }
            } else {
                if (getCallback(JCPrinter.this) != null) {
                    getCallback(JCPrinter.this).notifyPause(false);
                }

                PrintLog.debug(PrintSession.class.getSimpleName(), "pausePrint", "end1");
                return false;
            }
        }

        /**
         * Starts the task's commit with printListener but does not change printState. Without a
         * handler it only reports code 23.
         */
        public void resumePrint() {
            if (JCPrinter.this.protocolHandler == null) {
                if (getCallback(JCPrinter.this) != null) {
                    getCallback(JCPrinter.this).notifyError(23, 2);
                }
            } else {
                JCPrinter.this.protocolHandler.getTask().startCommit(this.printListener, getInput(JCPrinter.this), getOutput(JCPrinter.this));
            }
        }

        /**
         * Runs the page loop used for modes 0 and 1. It resets the counter and queue, wakes any
         * waiters and stops the old executor, then starts a new named one. Each pass waits while
         * paused, exits on state 0 or 3, asks for 4 pages when 4 or fewer are queued, polls for up
         * to 2 s and sends one page.
         */
        public void waitDataCommit() {
            PrintLog.debug(PrintSession.class.getSimpleName(), "waitDataCommit", "start waitDataCommit");
            taskCounter.set(1);
            taskQueue.clear();
            if (JCPrinter.getPrintExecutor(JCPrinter.this) != null) {
                synchronized (lock) {
                    lock.notifyAll();
                }
                JCPrinter.getPrintExecutor(JCPrinter.this).shutdownNow();
                while (!JCPrinter.getPrintExecutor(JCPrinter.this).isShutdown())
                    SystemClock.sleep(10L);
            }
            JCPrinter.setPrintExecutor(JCPrinter.this, ExecutorFactory.newNamedExecutor("PrintQueue-" + UUID.randomUUID()));
            JCPrinter.getPrintExecutor(JCPrinter.this).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            if (JCPrinter.this.printState == 2) synchronized (lock) {
                                lock.wait();
                            }
                            PrintLog.info("JCPrinter", "startJob", "判断printState：" + JCPrinter.this.printState);
                            if (JCPrinter.this.printState == 0 || JCPrinter.this.printState == 3)
                                break;
                            synchronized (lock) {
                                // There is no dataRequested guard here, so the loop asks for pages
                                // on every pass while the queue holds 4 or fewer.
                                if (taskQueue.size() <= 4 && JCPrinter.this.printState != 3) {
                                    getCallback(JCPrinter.this).requestPages(taskCounter.get(), 4);
                                }
                            }
                            PageTask pagePrintTask = taskQueue.poll(2L, TimeUnit.SECONDS);
                            if (pagePrintTask == null) continue;
                            // Pages already marked complete are skipped by polling again.
                            while (pagePrintTask.isComplete()) {
                                pagePrintTask = taskQueue.poll(2L, TimeUnit.SECONDS);
                            }

                            // Both version calls usually return from the printParams cache, so
                            // they cost a printer exchange only while the cache is unknown.
                            JCPrinter.this.protocolHandler.getTask().sendPageData(pagePrintTask, JCPrinter.this.getFirmwareVersion(), JCPrinter.this.getPrinterId());
                            PrintLog.debug(PrintSession.class.getSimpleName(), "execute", "commitData finish" +
                                    "    pagePrintTask.isFinish():" + pagePrintTask.isComplete() +
                                    "taskSize:" + taskQueue.size());
                            // A page that is not finished goes back to the head, so it is sent
                            // again before any newer page.
                            if (!pagePrintTask.isComplete()) {
                                taskQueue.addFirst(pagePrintTask);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        JCPrinter.setPrintExecutor(JCPrinter.this, null);
                    }
                    PrintLog.debug(PrintSession.class.getSimpleName(), "waitDataCommit#run", "exit print loop");
                }
            });

        }

        /**
         * Runs the page flow used for factory modes 2 and above. The task drives it through
         * PrintQueueListener: onStart starts a page-request loop on the data executor, onNeedPage
         * sends one page on the print executor, and onPageError collects pages to resend in index
         * order. resumePrint then starts the commit, and printPage runs on the print executor.
         */
        public void waitDataCommitNew() {
            PrintLog.debug(PrintSession.class.getSimpleName(), "waitDataCommitNew", "start waitDataCommitNew");
            this.taskCounter.set(1);
            this.taskQueue.clear();
            // dataRequested is cleared here so that the first request of the new job is not
            // blocked.
            this.dataRequested = false;
            try {
                if (JCPrinter.getPrintExecutor(JCPrinter.this) != null) {
                    synchronized (this.lock) {
                        this.lock.notifyAll();
                    }

                    getDataExecutor(JCPrinter.this).shutdownNow();
                    JCPrinter.getPrintExecutor(JCPrinter.this).shutdownNow();

                    while (!JCPrinter.getPrintExecutor(JCPrinter.this).isShutdown()) {
                        SystemClock.sleep(10L);
                    }
                }
            } catch (Exception ignored) {

            }

            JCPrinter.setPrintExecutor(JCPrinter.this, ExecutorFactory.newNamedExecutor("PrintQueue-" + UUID.randomUUID()));
            JCPrinter.setDataExecutor(JCPrinter.this, ExecutorFactory.newNamedExecutor("AppData-" + UUID.randomUUID()));
            final ProtocolV3PrinterTask task;
            try {
                // A task that is not a ProtocolV3PrinterTask returns here after the new executors
                // are created, and no loop starts.
                task = (ProtocolV3PrinterTask) JCPrinter.this.protocolHandler.getTask();
            } catch (Exception e) {
                return;
            }
            task.setPrintCallback(new PrintQueueListener() {
                // Pages the printer reported as failed. onNeedPage sends them before any page from
                // the queue.
                public ArrayList<PageTask> pendingPages = new ArrayList<>();

                @Override
                public void onStart() {
                    getDataExecutor(JCPrinter.this).execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (true) {
                                    while (!Thread.currentThread().isInterrupted()) {
                                        // Only one request is outstanding at a time. After
                                        // requestPages, this thread checks every millisecond until
                                        // commitData clears dataRequested or the job ends in state
                                        // 0 or 3.
                                        if (PrintSession.this.dataRequested) {
                                            if (PrintSession.this.outerPrinter().printState == 0 || JCPrinter.this.printState == 3) {
                                                return;
                                            }
                                            Thread.sleep(1L);
                                        } else {
                                            if (PrintSession.this.outerPrinter().printState == 0 || JCPrinter.this.printState == 3) {
                                                return;
                                            }
                                            // The size check and the flag change happen together
                                            // under lock, so one request is sent for each drop to
                                            // 4 or fewer pages.
                                            synchronized (lock) {
                                                if (taskQueue.size() <= 4 && JCPrinter.this.printState != 3) {
                                                    dataRequested = true;
                                                    PrintLog.info("JCPrinter", "needAppData", "" + taskQueue.size());
                                                    getCallback(JCPrinter.this).requestPages(taskCounter.get(), 4);
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                JCPrinter.setDataExecutor(JCPrinter.this, null);
                            }

                        }
                    });
                }

                @Override
                public synchronized void onPageError(ArrayList<PageTask> pageTasks) {
                    if (pageTasks != null && pageTasks.size() > 0) {
                        Iterator<PageTask> iterator = pageTasks.iterator();

                        while (iterator.hasNext()) {
                            PageTask pagePrintTask = iterator.next();
                            if (!this.pendingPages.contains(pagePrintTask)) {
                                this.pendingPages.add(pagePrintTask);
                                PrintLog.debug(PrintSession.class.getSimpleName(), "need()  onError", "pagePrintTask:" + pagePrintTask.toString());
                            }
                        }
                        // Sorts by page index, so failures reported as pages 5 and 3 are resent as
                        // 3, then 5.
                        Collections.sort(this.pendingPages, new Comparator<PageTask>() {
                            @Override
                            public int compare(PageTask o1, PageTask o2) {
                                return o1.getPageIndex() < o2.getPageIndex() ? -1 : 1;
                            }
                        });

                    }
                }

                /**
                 * 每次请求发送一页数据
                 */
                @Override
                public void onNeedPage() {
                    JCPrinter.getPrintExecutor(JCPrinter.this).execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PrintLog.debug(PrintSession.class.getSimpleName(), "need()", "pageTaskQueue.size:" + taskQueue.size() + "     alreadyCommit.size:" + pendingPages.size());
                                PageTask pagePrintTask;
                                // A failed page is taken out of the list before it is sent again.
                                if (pendingPages.size() > 0) {
                                    pagePrintTask = pendingPages.get(0);
                                    pendingPages.remove(0);
                                    task.sendPageData(pagePrintTask);
                                } else {
                                    pagePrintTask = null;

                                    // Polls up to four times for 2 s each, which is at most 8 s,
                                    // and checks for state 0 or 3 before each poll. If all four
                                    // polls time out, sendPageData receives null.
                                    for (int i = 0; i < 4; ++i) {
                                        if (JCPrinter.this.printState == 0 || JCPrinter.this.printState == 3) {
                                            return;
                                        }

                                        pagePrintTask = taskQueue.poll(2L, TimeUnit.SECONDS);
                                        if (pagePrintTask != null) {
                                            break;
                                        }
                                    }

                                    task.sendPageData(pagePrintTask);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrintLog.debug(PrintSession.class.getSimpleName(), "need()", "error:" + e.getMessage());
                            }
                        }
                    });
                }
            });
            // The commit starts before printPage is queued on the print executor.
            this.resumePrint();
            PrintLog.info("JCPrinter", "waitDataCommitNew", "outputStrem:" + task.outputStream + "    outputStrem2:" + ((ProtocolV3PrinterTask) JCPrinter.this.protocolHandler.getTask()).outputStream);
            JCPrinter.getPrintExecutor(JCPrinter.this).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.printPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        JCPrinter.setPrintExecutor(JCPrinter.this, null);
                        PrintLog.debug(PrintSession.class.getSimpleName(), "waitDataCommitNew#run", "Exception:" + e.getMessage());
                    }

                    PrintLog.debug(PrintSession.class.getSimpleName(), "waitDataCommitNew#run", "exit print loop");
                }
            });
        }

        /**
         * Gives the anonymous classes inside the session the same outer printer that
         * JCPrinter.this refers to.
         */
        final JCPrinter outerPrinter() {
            return JCPrinter.this;
        }
    }

    /**
     * Unchecked, so it can escape from stream calls without being declared. connectPrinter,
     * cancelPrint and pausePrint catch it, and errorCode carries the code.
     */
    public static class PrinterException extends RuntimeException {
        public int errorCode;

        public PrinterException(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
