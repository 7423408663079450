package printer.dpi640;

import java.io.InputStream;
import java.io.OutputStream;

import printer.base.CommandCallback;

import printer.protocol.DataSend;

import callback.ByteCallback;

/**
 * RFID
 */
public class RfidBlockAccess640 implements CommandCallback {

    @Override
    public int sendPrintSettings(String hardwareVersion, int density, OutputStream os, InputStream in, ByteCallback callback) {
        // Only 1..5 reach the printer. Anything else returns -3 without sending. hardwareVersion is ignored.
        if (density > 5 || density < 0x01) {
            return -3;
        }

        return DataSend.sendDensity(density, os, in, callback, false);
    }

    @Override
    public int sendPaperType(int type, String firmwareVersion, OutputStream os, InputStream in, ByteCallback callback) {
        // There is no range check here, unlike the block methods, and firmwareVersion is ignored.
        return DataSend.sendMode(type, os, in, callback, false);
    }

    @Override
    public int queryPrintStatus(int i, OutputStream os, InputStream in, ByteCallback callback) {
        // Only 1..4 reach the printer. Anything else returns -3 without sending.
        if (i > 4 || i < 0x01) {
            return -3;
        }

        return DataSend.sendPageCommand(i, os, in, callback, false);
    }

    @Override
    public int queryJobStatus(int i, OutputStream os, InputStream in, ByteCallback callback) {
        int ret;

        // Only block 1 reports 0. Every other index gives -3 without contacting the printer.
        if (i == 0x01) {
            ret = 0;
        } else {
            ret = -3;
        }

        return ret;
    }
}
