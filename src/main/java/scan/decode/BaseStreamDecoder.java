package scan.decode;

import printer.base.BaseRfidPrinter;

/**
 * Base of the 513 family's information queries (scan.decode.StreamDecoder), which reads the RFID
 * map itself; the rest is the common query set.
 */
public abstract class BaseStreamDecoder extends BaseRfidPrinter {
    public BaseStreamDecoder(int blockSize) {
        super(blockSize);
    }
}
