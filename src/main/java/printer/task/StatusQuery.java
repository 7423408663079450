/*
 * Reads printer information by waiting through DataSend until the printer is idle, then parsing
 * the reply with PrinterParser's RFID parser into a key-value map.
 */
package printer.task;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import app.rfid.printer.RfidTagReader;
import callback.ByteCallback;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

public class StatusQuery extends RfidTagReader {
    public StatusQuery(int model) {
        super(model);
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream,
                                               ByteCallback byteCallback, String hardwareVersion) {
        return PrinterParser.parseRfidResponse(DataSend.waitUntilIdle(outputStream, inputStream, byteCallback, true));
    }
}
