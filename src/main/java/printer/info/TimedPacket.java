/*
 * Pairs a byte payload with a long timestamp, both public and unset.
 */
package printer.info;

public class TimedPacket {
    public long timestamp;
    public byte[] payload;
}
