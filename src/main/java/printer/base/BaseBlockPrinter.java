package printer.base;

import java.io.InputStream;
import java.io.OutputStream;

import callback.ByteCallback;
import printer.protocol.DataSend;

/**
 * Base of the setting-command sets. The paper type goes out as SetLabelType unless a subclass
 * sends it otherwise.
 */
public abstract class BaseBlockPrinter implements CommandCallback {
    public int blockSize;

    public BaseBlockPrinter(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public int sendPaperType(int type, String firmwareVersion, OutputStream outputStream, InputStream inputStream, ByteCallback callback) {
        return DataSend.sendMode(type, outputStream, inputStream, callback, false);
    }
}
