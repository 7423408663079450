/*
 * Command adapter that forwards print density and page commands to DataSend and answers the
 * job-status query locally; the dpi given at construction is passed to its base class.
 */
package printer.dpi384;

import java.io.InputStream;
import java.io.OutputStream;

import printer.base.BaseBlockPrinter;

import printer.protocol.DataSend;

import callback.ByteCallback;

/**
 * RFID
 */
public class RfidBlockAccess384 extends BaseBlockPrinter {
    public RfidBlockAccess384(int dpi) {
        super(dpi);
    }

    @Override
    public int sendPrintSettings(String hardwareVersion, int density, OutputStream os, InputStream in, ByteCallback callback) {
        // hardwareVersion is ignored. Only density is sent, through sendDensity, and its value is not range-checked.
        return DataSend.sendDensity(density, os, in, callback, false);
    }

    @Override
    public int queryPrintStatus(int i, OutputStream os, InputStream in, ByteCallback callback) {
        // i is passed to sendPageCommand unchecked, whatever its value.
        return DataSend.sendPageCommand(i, os, in, callback, false);
    }

    @Override
    public int queryJobStatus(int i, OutputStream os, InputStream in, ByteCallback callback) {
        int ret;

        // No bytes are sent here: i equal to 1 yields 0, and any other value yields -3.
        if (i == 0x01) {
            ret = 0;
        } else {
            ret = -3;
        }

        return ret;
    }
}
