// Stand-in for the label printer itself (a Bluetooth serial device, B21 family, device code 775):
// an in-memory printer that answers the printer SDK's requests on the transport's streams, in the
// protocol set of printer.constants.PrinterConstants. It is a device, not a rebuilt library.
package printerstandin;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import printer.constants.PrinterConstants;
import printer.protocol.SimpleCommandFrames;
import printer.transport.BluetoothTransport;

/**
 * A label printer in memory. install() registers it for its Bluetooth address with
 * BluetoothTransport, so the SDK's own transport opens its link here instead of an RFCOMM socket.
 * It answers only complete request frames, each reply as one unit (the input stream's available()
 * is exact), and sends nothing unsolicited. Raster rows (0x83/0x84/0x85) are kept per page; a page
 * counts as printed at its PageEnd, and its image is kept (printedPages()).
 * setCoverOpen(true) makes it report an open cover: the job's progress replies then carry error 1
 * (code 0x0100), and the heartbeat reports the cover open.
 */
public class PrinterStandIn implements BluetoothTransport.Connector {
    /** One printed page: width × height pixels, 1 = printed. */
    public static class PrintedPage {
        public final int width;
        public final int height;
        public final byte[] pixels;

        PrintedPage(int width, int height, byte[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }

        public int printedPixels() {
            int n = 0;
            for (byte p : pixels) n += p;
            return n;
        }

        public Bitmap toBitmap() {
            int[] argb = new int[width * height];
            for (int i = 0; i < argb.length; i++) argb[i] = pixels[i] != 0 ? 0xFF000000 : 0xFFFFFFFF;
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        }
    }

    public final String address;
    public final int deviceCode;
    public volatile boolean coverOpen;
    public volatile int battery = 4;
    public volatile int density = 3;

    final Object lock = new Object();
    final List<PrintedPage> pages = Collections.synchronizedList(new ArrayList<PrintedPage>());
    final List<byte[]> requests = Collections.synchronizedList(new ArrayList<byte[]>());
    int printedCount;
    int jobQuantity;
    int pageHeight;
    int pageWidth;
    int pageCopies = 1;
    byte[] raster;
    Link link;

    public PrinterStandIn(String address) {
        this(address, 775);
    }

    public PrinterStandIn(String address, int deviceCode) {
        this.address = address;
        this.deviceCode = deviceCode;
    }

    public PrinterStandIn install() {
        BluetoothTransport.registerConnector(address, this);
        return this;
    }

    public void uninstall() {
        BluetoothTransport.unregisterConnector(address);
    }

    public void setCoverOpen(boolean open) {
        coverOpen = open;
    }

    /** The pages printed so far (each copy once), oldest first. */
    public List<PrintedPage> printedPages() {
        synchronized (pages) {
            return new ArrayList<>(pages);
        }
    }

    /** Every complete request frame received, in order. */
    public List<byte[]> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public BluetoothTransport.Link open(String address) {
        synchronized (lock) {
            link = new Link();
            return link;
        }
    }

    /** The two in-memory streams of one connection. */
    class Link implements BluetoothTransport.Link {
        final byte[] pending = new byte[1 << 16];
        int pendingLength;
        final java.io.ByteArrayOutputStream replies = new java.io.ByteArrayOutputStream();
        int replyPos;
        volatile boolean closed;

        final InputStream in = new InputStream() {
            @Override
            public int available() throws IOException {
                synchronized (Link.this) {
                    if (closed) throw new IOException("closed");
                    return replies.size() - replyPos;
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? (one[0] & 0xFF) : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Link.this) {
                    while (!closed && replies.size() - replyPos == 0) {
                        try {
                            Link.this.wait(50);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    if (closed) return -1;
                    byte[] all = replies.toByteArray();
                    int n = Math.min(len, all.length - replyPos);
                    System.arraycopy(all, replyPos, b, off, n);
                    replyPos += n;
                    if (replyPos == all.length) {
                        replies.reset();
                        replyPos = 0;
                    }
                    return n;
                }
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (closed) throw new IOException("closed");
                synchronized (lock) {
                    for (int i = 0; i < len; i++) {
                        if (pendingLength < pending.length) pending[pendingLength++] = b[off + i];
                    }
                    parse();
                }
            }
        };

        void reply(byte[] frame) {
            synchronized (this) {
                replies.write(frame, 0, frame.length);
                notifyAll();
            }
        }

        /** Takes every complete 55 55 ... AA AA frame off the pending bytes. */
        void parse() {
            int start = 0;
            while (true) {
                int head = -1;
                for (int i = start; i + 1 < pendingLength; i++) {
                    if (pending[i] == 0x55 && pending[i + 1] == 0x55) {
                        head = i;
                        break;
                    }
                }
                if (head < 0) {
                    start = pendingLength > 0 && pending[pendingLength - 1] == 0x55 ? pendingLength - 1 : pendingLength;
                    break;
                }
                if (head + 4 > pendingLength) {
                    start = head;
                    break;
                }
                int len = pending[head + 3] & 0xFF;
                int total = len + 7;
                if (head + total > pendingLength) {
                    start = head;
                    break;
                }
                byte[] frame = new byte[total];
                System.arraycopy(pending, head, frame, 0, total);
                if ((frame[total - 1] & 0xFF) == 0xAA && (frame[total - 2] & 0xFF) == 0xAA) {
                    requests.add(frame);
                    handle(frame);
                    start = head + total;
                } else {
                    start = head + 1;
                }
            }
            System.arraycopy(pending, start, pending, 0, pendingLength - start);
            pendingLength -= start;
        }

        @Override
        public InputStream getInputStream() {
            return in;
        }

        @Override
        public OutputStream getOutputStream() {
            return out;
        }

        @Override
        public void close() {
            synchronized (this) {
                closed = true;
                notifyAll();
            }
        }
    }

    static byte[] frame(int cmd, int... data) {
        return PrinterConstants.frame(cmd, data);
    }

    static int u16(byte[] f, int at) {
        return ((f[at] & 0xFF) << 8) | (f[at + 1] & 0xFF);
    }

    void handle(byte[] f) {
        int cmd = f[2] & 0xFF;
        int len = f[3] & 0xFF;
        Link l = link;
        switch (cmd) {
            case 0xC1: // Connect: protocol level 2
                l.reply(frame(0xC2, 2));
                break;
            case 0x40: { // PrinterInfo key
                int key = len > 0 ? f[4] & 0xFF : 0;
                switch (key) {
                    case 8:
                        l.reply(frame(0x48, deviceCode >> 8, deviceCode & 0xFF));
                        break;
                    case 9: // software version 5.10
                        l.reply(frame(0x49, 5, 10));
                        break;
                    case 10:
                        l.reply(frame(0x4A, battery));
                        break;
                    case 11:
                        l.reply(frame(0x4B, 0x12, 0x34, 0x56, 0x78));
                        break;
                    case 12: // hardware version 3.00
                        l.reply(frame(0x4C, 3, 0));
                        break;
                    default:
                        l.reply(PrinterConstants.frame(0x00, 0));
                }
                break;
            }
            case 0xA5: // device state: packet limit 1024 rows, packet 200 rows, chunk 512 bytes / 1 ms, model 0
                l.reply(frame(0xB5, 0, 0, 0x04, 0x00, 0, 200, 0x02, 0x00, 1, 0, 0, 0, 0, 0, 0));
                break;
            case 0xA7: // status packet: hw 3.00, sw 5.10, head 384 dots, 203 dpi, no RFID
                l.reply(frame(0xB7, 3, 0, 5, 10, 0x01, 0x80, 203, 0, 0, 0));
                break;
            case 0xDC: { // heartbeat: 13 data bytes, [9] cover (1 = closed), [10] speed, [11] density, [12] battery
                int[] data = new int[13];
                data[9] = coverOpen ? 0 : 1;
                data[10] = 2;
                data[11] = density;
                data[12] = battery;
                l.reply(frame(0xDD, data));
                break;
            }
            case 0x21: // SetDensity
                if (len > 0) density = f[4] & 0xFF;
                l.reply(frame(0x31, 1));
                break;
            case 0x23: // SetLabelType
            case 0x27: // page count
                l.reply(frame(cmd + 0x10, 1));
                break;
            case 0x01: // PrintStart (quantity)
                jobQuantity = len >= 2 ? u16(f, 4) : 1;
                l.reply(frame(0x02, 1));
                break;
            case 0x03: // PageStart
                pageHeight = 0;
                pageWidth = 0;
                raster = null;
                l.reply(frame(0x04, 1));
                break;
            case 0x13: // SetPageSize: height, width[, copies]
                if (len >= 4) {
                    pageHeight = u16(f, 4);
                    pageWidth = u16(f, 6);
                    pageCopies = len >= 6 ? Math.max(1, u16(f, 8)) : 1;
                    raster = new byte[pageHeight * pageWidth];
                }
                l.reply(frame(0x14, 1));
                break;
            case 0x83:
            case 0x84:
            case 0x85: // raster rows: one-way
                row(cmd, f, len);
                break;
            case 0xD3:
            case 0xD4: { // ready check after a packet of rows: answer "ready" (level 0)
                int line = len >= 3 ? u16(f, 4) : 0;
                l.reply(cmd == 0xD3 ? SimpleCommandFrames.buildCheckData(line, (byte) 0) : SimpleCommandFrames.buildCheckDataAlt(line, (byte) 0));
                break;
            }
            case 0xE3: // PageEnd: the page is printed (each copy)
                if (raster != null) {
                    for (int c = 0; c < pageCopies; c++) pages.add(new PrintedPage(pageWidth, pageHeight, raster.clone()));
                }
                printedCount += pageCopies;
                l.reply(frame(0xE4, 1));
                break;
            case 0xA3: // PrintStatus: pages done, status, -, free rows, error
                l.reply(frame(0xB3, printedCount >> 8, printedCount & 0xFF, coverOpen ? 1 : 0, 0, 0x04, 0x00, coverOpen ? 1 : 0));
                break;
            case 0xF3: // PrintEnd
                printedCount = 0;
                l.reply(frame(0xF4, 1));
                break;
            case 0xC0: // Cancel
                printedCount = 0;
                l.reply(frame(0xD0, 1));
                break;
            case 0xA6: // print-head direction / pause
                l.reply(frame(0xB6, 1));
                break;
            case 0x5A:
                l.reply(frame(0x6A, 1));
                break;
            default:
                l.reply(PrinterConstants.frame(0x00, 0));
        }
    }

    /** Draws one row packet: 55 55 cmd len rowHi rowLo c1 c2 c3 repeat data... (0x84: rowHi rowLo repeat). */
    void row(int cmd, byte[] f, int len) {
        if (raster == null || pageWidth <= 0) return;
        int row = u16(f, 4);
        if (cmd == 0x84) return; // blank rows
        int repeat = f[9] & 0xFF;
        int dataStart = 10;
        int dataEnd = 4 + len;
        for (int r = 0; r < Math.max(1, repeat); r++) {
            int y = row + r;
            if (y < 0 || y >= pageHeight) continue;
            if (cmd == 0x85) {
                for (int i = dataStart; i < dataEnd; i++) {
                    int bits = f[i] & 0xFF;
                    for (int b = 0; b < 8; b++) {
                        int x = (i - dataStart) * 8 + b;
                        if (x < pageWidth && (bits & (0x80 >> b)) != 0) raster[y * pageWidth + x] = 1;
                    }
                }
            } else {
                for (int i = dataStart; i + 1 < dataEnd; i += 2) {
                    int x = u16(f, i);
                    if (x < pageWidth) raster[y * pageWidth + x] = 1;
                }
            }
        }
    }
}
