/*
 * A block printer whose settings and page commands go through DataSend with a final false flag.
 * Job-status queries are answered locally without touching the streams.
 */
package printtask;

import printer.base.BaseBlockPrinter;

import java.io.InputStream;
import java.io.OutputStream;

import callback.ByteCallback;
import printer.protocol.DataSend;

public class ResultPrinter extends BaseBlockPrinter {
    public ResultPrinter(int blockSize) {
        super(blockSize);
    }

    @Override
    public int sendPrintSettings(String type, int density, OutputStream os, InputStream is, ByteCallback callback) {
        return DataSend.sendDensity(density, os, is, callback, false);
    }

    @Override
    public int queryPrintStatus(int pages, OutputStream os, InputStream is, ByteCallback callback) {
        return DataSend.sendPageCommand(pages, os, is, callback, false);
    }

    @Override
    public int queryJobStatus(int direction, OutputStream os, InputStream is, ByteCallback callback) {
        // Direction 1 reports 0, and any other direction reports -3.
        if (direction == 1)
            return 0;
        return -3;
    }
}
