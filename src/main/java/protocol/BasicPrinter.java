/*
 * Printer protocol that forwards density, paper-mode and page commands to DataSend over the given
 * streams and returns DataSend's status codes unchanged, while it answers print-status queries
 * locally.
 */
package protocol;

import java.io.InputStream;
import java.io.OutputStream;

import printer.base.BaseBlockPrinter;

import printer.protocol.DataSend;

import callback.ByteCallback;

public class BasicPrinter extends BaseBlockPrinter {
    public BasicPrinter(int printerType) {
        super(printerType);
    }

    // Only the value 1 is accepted; anything else is reported as -3.
    @Override
    public int queryPrintStatus(int cough, OutputStream writeBytes, InputStream readBytes, ByteCallback byteCallback) {
        return cough == 1 ? 0 : -3;

    }

    @Override
    public int sendPrintSettings(String density, int printDensity, OutputStream writeBytes, InputStream readBytes, ByteCallback byteCallback) {
        // Only the integer printDensity is sent; the density string is not used.
        return DataSend.sendDensity(printDensity, writeBytes, readBytes, byteCallback, false);
    }

    @Override
    public int sendPaperType(int mode, String rotation, OutputStream writeBytes, InputStream readBytes, ByteCallback byteCallback) {
        // The rotation string is not used; only mode is sent.
        return DataSend.sendMode(mode, writeBytes, readBytes, byteCallback, false);
    }

    @Override
    public int queryJobStatus(int quality, OutputStream writeBytes, InputStream readBytes, ByteCallback byteCallback) {
        // Sends a page command carrying quality and returns DataSend's code for it.
        return DataSend.sendPageCommand(quality, writeBytes, readBytes, byteCallback, false);
    }
}
