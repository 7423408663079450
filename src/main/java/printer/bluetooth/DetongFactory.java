/*
 * Adapts a PrinterClient to the PrinterFactory shape. The constructor builds a
 * PrinterClient.Callback, creates the client with it and wraps the client in a PrinterTaskA, which
 * is the only layout this factory returns. Print progress goes to that helper. Connection state
 * changes set the helper's dots per mm and are reported through the optional ByteCallback. Metrics
 * and command callbacks are not offered.
 */
package printer.bluetooth;

import android.os.Looper;

import callback.ByteCallback;
import client.PrinterClient;
import com.syrovia.printer.IDzPrinter;
import app.config.PrintLog;
import printer.constants.PrinterConstants;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import detong.PrinterTaskA;
import printer.base.PrinterFactory;

public class DetongFactory extends PrinterFactory {
    /**
     * Its handlers read printer and printerHelper, which are only assigned at the end of
     * initPrinter.
     */
    public PrinterClient.Callback listener;
    public PrinterClient printer;
    public PrinterTaskA printerHelper;
    public ByteCallback printerType;

    public DetongFactory(ByteCallback callback) {
        this.printerType = callback;
        this.initPrinter();
    }

    public PrinterClient getPrinter() {
        return this.printer;
    }

    public final void initPrinter() {
        this.listener = new PrinterClient.Callback() {
            @Override
            public void onPrinterDiscovery(IDzPrinter.e_2 address, IDzPrinter.f_2 info) {
            }

            @Override
            public void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object data) {
            }

            @Override
            public void onPrintProgress(IDzPrinter.e_2 address, Object data, IDzPrinter.PrintProgress progress, Object reason) {
                // Only Failed and Success reach the helper; other progress values are ignored.
                // Failed passes the client's reason object on unchanged.
                switch (progress) {
                    case Failed:
                        DetongFactory.this.printerHelper.onPrintFailed(reason);
                        break;
                    case Success:
                        DetongFactory.this.printerHelper.onPrintSuccess();
                }

            }

            @Override
            public void onStateChange(IDzPrinter.e_2 address, IDzPrinter.PrinterState state) {
                PrintLog.info("DetongFactory", "onStateChange", "连接状态：" + state);
                IDzPrinter.f_2 info;
                String name;
                int deviceType;
                switch (state) {
                    // Both connected states are handled alike. Dot densities other than the two
                    // listed keep whatever the helper already had. The name from the printer info
                    // is then reported with 0 as the second argument.
                    case Connected2:
                    case Connected:
                        info = DetongFactory.this.printer.getPrinterInfo();
                        deviceType = info.i;
                        name = info.f;
                        // 203 dpi 约为每毫米 8 点，300 dpi 约为每毫米 12 点
                        if (203 == deviceType) {
                            DetongFactory.this.printerHelper.setDotsPerMm(8);
                        } else if (300 == deviceType) {
                            DetongFactory.this.printerHelper.setDotsPerMm(12);
                        }

                        if (DetongFactory.this.printerType != null) {
                            DetongFactory.this.printerType.onConnected(name, 0);
                        }
                        break;
                    case Disconnected:
                        // A non-zero PrinterConstants.disconnectFlag suppresses one onDisconnected
                        // report and is reset to 0, so the next disconnect is reported again. In
                        // either case the client is closed and any running job is failed as
                        // Cancelled.
                        if (PrinterConstants.disconnectFlag == 0) {
                            if (DetongFactory.this.printerType != null) {
                                DetongFactory.this.printerType.onDisconnected();
                            }
                        } else {
                            PrinterConstants.disconnectFlag = 0;
                        }

                        DetongFactory.this.printer.closePrinter();
                        PrintLog.info("DetongFactory", "keepConnectionInBackground", "detong断开连接");
                        DetongFactory.this.printerHelper.onPrintFailed(IDzPrinter.PrintFailReason.Cancelled);
                }

            }
        };
        try {
            // Looper.prepare throws if the thread already has a Looper, hence the check.
            // Looper.loop is not called here.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs in finally, so the client and helper are created even if preparing the
            // Looper failed. The helper must come after the client because it is built from it.
            this.printer = PrinterClient.Factory.create(this.listener);
            this.printerHelper = new PrinterTaskA(this.printer);
        }

    }

    /**
     * May be null; every handler checks for null before calling it.
     */
    public void setPrinterType(ByteCallback callback) {
        this.printerType = callback;
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        // Returns null here, as getCommandCallback does, so callers of this factory must not rely
        // on either object.
        return null;
    }

    @Override
    public CommandCallback getCommandCallback() {
        return null;
    }

    @Override
    public PageLayout getPageLayout() {
        return this.printerHelper;
    }
}
