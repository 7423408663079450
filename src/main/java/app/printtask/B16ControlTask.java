/*
 * Checks density and paper-mode values against the ranges this model accepts before passing them
 * to DataSend. A refused value returns -3 and nothing is sent.
 */
package app.printtask;

import java.io.InputStream;
import java.io.OutputStream;

import callback.ByteCallback;
import printer.protocol.DataSend;
import app.rfid.printer.RfidCommandSet;

/**
 * B16打印机控制操作
 */
public class B16ControlTask extends RfidCommandSet {
    public B16ControlTask(int level) {
        super(level);
    }

    @Override
    public int sendPrintSettings(String mac, int value, OutputStream out, InputStream in, ByteCallback cb) {
        // Density must lie in -2..3: 3 is sent, while 4 or -3 returns -3.
        return value <= 3 && value >= -2 ? DataSend.sendDensity(value, out, in, cb, true) : -3;
    }

    @Override
    public int sendPaperType(int mode, String mac, OutputStream out, InputStream in, ByteCallback cb) {
        // Below printerLevel 2 only modes 1 and 5 reach the printer; from level 2 up any mode is
        // sent.
        if (printerLevel < 2 && mode != 1 && mode != 5) {
            return -3;
        }
        return DataSend.sendMode(mode, out, in, cb, true);
    }
}
