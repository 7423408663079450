/*
 * Validates paper type and density before handing them to DataSend, and returns -3 without writing
 * anything when a value is rejected.
 */
package printer.task;

import java.io.InputStream;
import java.io.OutputStream;

import app.rfid.printer.RfidCommandSet;
import callback.ByteCallback;
import printer.protocol.DataSend;

public class CommandSender extends RfidCommandSet {
    public CommandSender(int model) {
        super(model);
    }

    @Override
    public int sendPaperType(int type, String firmwareVersion, OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
        // Below printer level 2 only paper types 1 and 5 are sent, so type 3 on a level 1 printer
        // returns -3.
        if (printerLevel < 2 && type != 1 && type != 5)
            return -3;
        return DataSend.sendMode(type, outputStream, inputStream, byteCallback, true);
    }

    @Override
    public int sendPrintSettings(String hardwareVersion, int density, OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
        // Density is accepted from -2 to 3 inclusive, so 4 returns -3.
        return (density >= -2 && density <= 3) ?
                DataSend.sendDensity(density, outputStream, inputStream, byteCallback, true) :
                -3;
    }
}
