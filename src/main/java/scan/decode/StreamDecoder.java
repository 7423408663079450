/*
 * Builds a printer information map: queryPrinterInfoMap waits through DataSend.waitUntilIdle on
 * the given streams and callback, then hands that response to PrinterParser.parseRfidResponse.
 */
package scan.decode;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import callback.ByteCallback;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

public class StreamDecoder extends BaseStreamDecoder {
    public StreamDecoder(int blockSize) {
        super(blockSize);
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream output, InputStream stream, ByteCallback callback, String tag) {
        return PrinterParser.parseRfidResponse(DataSend.waitUntilIdle(output, stream, callback, true));
    }
}
