/*
 * Answers this model's printer queries by sending a command through DataSend and parsing the reply
 * with PrinterParser. Each query blocks on the streams passed in. The two version queries use
 * different constants and send calls, both with argument 9.
 */
package app.printtask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;
import app.rfid.printer.RfidTagReader;

public class B16QueryTask extends RfidTagReader {
    public B16QueryTask(int level) {
        super(level);
    }

    @Override
    public HashMap<String, Object> queryPrinterInfoMap(OutputStream out, InputStream in, ByteCallback cb, String mac) {
        // Waits until the printer reports idle, then parses that reply into the info map.
        byte[] response = DataSend.waitUntilIdle(out, in, cb, true);
        return PrinterParser.parseRfidResponse(response);
    }

    @Override
    public String queryPrinterId(OutputStream out, InputStream in, ByteCallback cb) {
        byte[] command = PrinterConstants.SOFTWARE_VERSION_REPLY;
        // Strips the framing of SOFTWARE_VERSION_REPLY from the reply; with no payload the result
        // is "-1".
        byte[] payload = PrinterParser.extractPayload(DataSend.sendDataChunk(out, in, command, 9, cb, true), command);
        return payload == null ? "-1" : PrinterParser.formatDecimalOrDefault(payload, false);
    }

    @Override
    public String queryFirmwareVersion(OutputStream out, InputStream in, ByteCallback cb) {
        byte[] command = PrinterConstants.HARDWARE_VERSION_REPLY;
        byte[] payload = PrinterParser.extractPayload(DataSend.sendDataBlock(out, in, command, 9, cb, true), command);
        // Returns "-1" when no payload can be extracted; the formatting step differs from
        // queryPrinterId.
        return payload == null ? "-1" : PrinterParser.formatDecimalOrError(payload, false);
    }

    @Override
    public boolean isEpcSupported() {
        // Always false, so EPC is treated as unsupported on this model.
        return false;
    }
}
