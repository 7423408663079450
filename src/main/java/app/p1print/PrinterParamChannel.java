/*
 * Answers the printer's command callbacks for settings: density and paper mode are sent through
 * DataSend, while the two status queries reply directly without contacting the device.
 */
package app.p1print;

import java.io.InputStream;
import java.io.OutputStream;

import printer.protocol.DataSend;

import callback.ByteCallback;

import printer.base.CommandCallback;

public class PrinterParamChannel implements CommandCallback {
    public int mode;

    public PrinterParamChannel(int mode) {
        this.mode = mode;
    }

    @Override
    public int queryPrintStatus(int mode, OutputStream os, InputStream is, ByteCallback cb) {
        // Returns -3 for any input.
        return -3;
    }

    @Override
    public int sendPrintSettings(String ver, int value, OutputStream os, InputStream is, ByteCallback cb) {
        // Values outside 1 to 5 get -3 and nothing is sent; a value of 3 is sent.
        if (value > 5 || value < 1) {
            return -3;
        }

        return DataSend.sendDensity(value, os, is, cb, false);
    }

    @Override
    public int sendPaperType(int mode, String ver, OutputStream os, InputStream is, ByteCallback cb) {
        return DataSend.sendMode(mode, os, is, cb, false);
    }

    @Override
    public int queryJobStatus(int mode, OutputStream os, InputStream is, ByteCallback cb) {
        // Uses the mode parameter, not the field: only 2 gives 0, and every other value gives -3.
        if (mode != 2) {
            return -3;
        }

        return 0;
    }
}
