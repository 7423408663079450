/*
 * Tests JCPrinter over Robolectric's Bluetooth shadows with a PrinterStandIn installed for MAC.
 * setUp grants permissions, enables the adapter, names the remote device, installs the
 * PrinterStandIn and builds a JCPrinter whose callback records connects and disconnects in events;
 * tearDown closes the printer before uninstalling. runJob starts a job whose requestPages commits
 * one page JSON until pageCount pages are in. Meanwhile the test thread idles the main looper
 * until the pages are reported done, an error is recorded, or 20 seconds pass. Results are read
 * from the PrinterStandIn's printed pages and requests. PrintDataEncoder.generateDiffPages is also
 * tested directly on PageData built by page().
 */
package com.melbebex.www.jcprintersdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import callback.ByteCallback;
import callback.PrintCallback;
import printerstandin.PrinterStandIn;

/**
 * JCPrinter against the printer stand-in: connect, read state and device code, print a two-page
 * label job end to end; and a job on a printer with its cover open ends in the error callback.
 * Also the page data the SDK builds: margins and the diff of one page against the last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JCPrinterTest {
    /**
     * The device setUp names, the PrinterStandIn is installed for, and most tests open.
     */
    static final String MAC = "0C:AE:7D:00:07:75";
    /**
     * Page size in dots. runJob and pageJson divide by 8 for the sizes they send, so 384 x 240
     * becomes 48.0 x 30.0.
     */
    static final int WIDTH = 384;
    static final int HEIGHT = 240;

    PrinterStandIn standIn;
    JCPrinter printer;
    /**
     * Callbacks add to it while the test thread reads it, so iterating it needs the list's own
     * lock, as hasError takes.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect and scan permissions before the printer is built or opened.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(MAC)).setName("B21-STANDIN");
        standIn = new PrinterStandIn(MAC).install();
        // Only connects and disconnects are recorded here; runJob's print callback adds the error
        // entries.
        printer = new JCPrinter(new ByteCallback() {
            public void onConnected(String address, int mode) { events.add("connected " + address); }
            public void onDisconnected() { events.add("disconnected"); }
            public void onAbnormalState() { }
            public void onLevelChanged(int level) { }
            public void onPaperEndChanged(int state) { }
            public void onCoverChanged(int state) { }
            public void onDensityChanged(int density) { }
            public void onSpeedChanged(int speed) { }
            public void onRibbonChanged(int state) { }
            public void onLabelTypeChanged(int type) { }
            public void onInfoReceived(int value) { }
        });
        printer.setApplication(app);
    }

    @After
    public void tearDown() {
        // Closes the printer while the PrinterStandIn is still installed, then removes the
        // PrinterStandIn.
        printer.close();
        standIn.uninstall();
    }

    @Test
    public void printsTwoPageJobOnTheStandIn() {
        // Every open in this class must answer 0.
        assertEquals(0, printer.openPrinterExternal(RuntimeEnvironment.getApplication(), MAC, 0));
        assertTrue(printer.isConnected());
        assertEquals(775, JCPrinter.printerType);
        assertEquals(0, printer.checkPrinterStatus());
        assertEquals("3.00", printer.getPrinterId());
        assertEquals("5.10", printer.getFirmwareVersion());
        assertTrue(events.contains("connected " + MAC));

        List<Integer> done = runJob(2);

        // On failure, the message lists the pages reported, the events, and the command byte of
        // each request the PrinterStandIn received.
        assertEquals("pages reported done: " + done + " events " + events + " requests " + commands(), 2, done.size());
        List<PrinterStandIn.PrintedPage> pages = standIn.printedPages();
        assertEquals(2, pages.size());
        for (PrinterStandIn.PrintedPage page : pages) {
            assertEquals(WIDTH, page.width);
            assertEquals(HEIGHT, page.height);
            // Each page must have the full 384 x 240 size and at least one printed pixel.
            assertTrue(page.printedPixels() > 0);
        }
    }

    @Test
    public void coverOpenEndsTheJobInTheErrorCallback() {
        assertEquals(0, printer.openPrinterExternal(RuntimeEnvironment.getApplication(), MAC, 0));
        // The cover is opened after connecting, so the open succeeds and only the job fails.
        standIn.setCoverOpen(true);

        // runJob stops waiting as soon as hasError sees an error entry.
        runJob(1);

        assertTrue("events " + events, events.contains("error 1"));
    }

    @Test
    public void marginsInMillimetresBlankTheirWholeWidth() {
        assertEquals(0, printer.openPrinterExternal(RuntimeEnvironment.getApplication(), MAC, 0));
        // An all-black page, so every dot inside the margins prints.
        Bitmap black = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);

        // The margin [1,1,1,1] goes into printerImageProcessingInfo. The count expected below is
        // (384 − 16) × (240 − 16) = 368 × 224 = 82432 dots.
        assertEquals(1, runJob(1, black, "[1,1,1,1]").size());

        // 1 mm is 8 dots on each side of the 384 x 240 page.
        assertEquals((WIDTH - 16) * (HEIGHT - 16), standIn.printedPages().get(0).printedPixels());
    }

    @Test
    public void diffOfAPageAddsNoEmptyPagesAfterAFullOne() {
        // Rows are 8 bytes each; edge differs from white only in its first byte.
        byte[] white = new byte[8];
        Arrays.fill(white, (byte) -1);
        byte[] edge = white.clone();
        edge[0] = 0;
        PageData last = page(white, white, white, white);
        // Against last, rows 0 and 1 of next differ (all zero bytes, then edge), while rows 2 and
        // 3 match.
        PageData next = page(new byte[8], edge, white, white);

        // The two differing rows fill one page of two rows; the matching rows after them add none.
        PageData.Page[] pages = PrintDataEncoder.generateDiffPages(next, last, 0, 8, 100, 2);

        assertEquals(1, pages.length);
        assertEquals(2, pages[0].stripCount);
    }

    /**
     * Width is the row length in bytes and height the row count, with the rows copied end to end:
     * four rows of 8 give 32 bytes, and row i starts at i * 8.
     */
    static PageData page(byte[]... rows) {
        PageData page = new PageData();
        page.pageWidth = rows[0].length;
        page.pageHeight = rows.length;
        page.bitmapData = new byte[rows.length * page.pageWidth];
        for (int i = 0; i < rows.length; i++) System.arraycopy(rows[i], 0, page.bitmapData, i * page.pageWidth, page.pageWidth);
        return page;
    }

    @Test
    public void anotherDeviceDroppingItsLinkLeavesTheSnbcPrinterConnected() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String snbc = "0C:AE:7D:00:02:20";
        shadowOf(adapter.getRemoteDevice(snbc)).setName("T2S-12345678");
        // This second device is opened through the same JCPrinter.
        assertEquals(0, printer.openPrinterExternal(app, snbc, 0));

        // A headset drops its link: the printer's link stays up.
        Intent headset = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The first disconnect names a different device.
        headset.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55"));
        app.sendBroadcast(headset);
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("events " + events, events.contains("disconnected"));

        Intent own = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The same broadcast for the printer's own address must reach onDisconnected.
        own.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(snbc));
        app.sendBroadcast(own);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("events " + events, events.contains("disconnected"));
    }

    /** Starts a job of n one-copy pages, feeds pages as the SDK asks, and returns the pages reported done. */
    List<Integer> runJob(final int pageCount) {
        // The default job prints label() with zero margins.
        return runJob(pageCount, label(), "[0,0,0,0]");
    }

    List<Integer> runJob(final int pageCount, Bitmap label, String margin) {
        final String page = pageJson(label);
        // One copy at 48.0 x 30.0, with no rotation or offset, and the given margin array.
        final String params = "{\"printerImageProcessingInfo\":{\"width\":" + WIDTH / 8.0 + ",\"height\":" + HEIGHT / 8.0
                + ",\"printQuantity\":1,\"orientation\":0,\"horizontalOffset\":0,\"verticalOffset\":0,\"margin\":" + margin + "}}";
        final List<Integer> done = Collections.synchronizedList(new ArrayList<Integer>());
        // A one-slot array lets the anonymous callback count commits; it also serves as the lock,
        // so overlapping page requests cannot commit past pageCount.
        final int[] committed = {0};
        printer.setTotalCopies(pageCount);
        printer.startJob(3, 1, 1, true, 0, 0, new PrintCallback() {
            public void requestPages(int next, int quantity) {
                synchronized (committed) {
                    // Requests after the last page is committed add nothing.
                    if (committed[0] >= pageCount) return;
                    List<String> pages = new ArrayList<>();
                    List<String> infos = new ArrayList<>();
                    // Commits at most quantity pages per request. For 2 pages, a request for 1
                    // commits one and the next request the other, while a request for 5 commits
                    // both.
                    while (committed[0] < pageCount && pages.size() < quantity) {
                        pages.add(page);
                        infos.add(params);
                        committed[0]++;
                    }
                    // Each page goes with its own params JSON; the third list is empty.
                    printer.commitData(pages, infos, new ArrayList<String>());
                }
            }
            // The count of pages reported done is what ends the wait.
            public void notifyStatusWithExtras(int page, int printed, HashMap<String, Object> extras) { done.add(page); }
            public void notifyError(int code, int level) { events.add("error " + code); }
            public void notifyProgress(double progress) { }
            public void notifyFinish(boolean finished) { }
            public void notifyPause(boolean paused) { }
            public void onErrorCode(int errorCode) { }
        });
        // A 20-second deadline, so a job that never finishes still returns.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && done.size() < pageCount && !hasError()) {
            // Idling runs the work posted to the main looper; the 20 ms sleep spaces the checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The job is finished and the looper idled whether the wait ended by completion, error or
        // deadline.
        printer.finishPrinting();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns a copy, so callbacks arriving later cannot change the list the caller holds.
        return new ArrayList<>(done);
    }

    String commands() {
        StringBuilder sb = new StringBuilder();
        // Takes the third byte of each request in two-digit hex, made unsigned by & 0xFF, so -91
        // prints as A5.
        for (byte[] f : standIn.requests()) sb.append(String.format("%02X ", f[2] & 0xFF));
        return sb.toString();
    }

    boolean hasError() {
        // Without the list's lock, a callback adding an event could break this iteration.
        synchronized (events) {
            for (String e : events) if (e.startsWith("error")) return true;
        }
        return false;
    }

    /**
     * A white page with a checkerboard of 16-dot squares across x 40..343 and y 40..199. At (40,
     * 40), 2 + 2 is even, so the dot is black; at (48, 40), 3 + 2 is odd, so it stays white.
     */
    static Bitmap label() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 40; y < 200; y++) {
            for (int x = 40; x < 344; x++) {
                if ((x / 16 + y / 16) % 2 == 0) bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    /** The page JSON as the app's PrintDataBuilder builds it: one "image" element holding a Base64 PNG. */
    static String pageJson(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The quality of 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the Base64 on one line, so it sits inside the JSON string without escapes.
        String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The page and its single image share one size, 48.0 x 30.0 for the default label, placed
        // at X 0, Y 0.
        double w = bitmap.getWidth() / 8.0;
        double h = bitmap.getHeight() / 8.0;
        return "{\"rotate\":0,\"width\":" + w + ",\"height\":" + h + ",\"elements\":[{\"type\":\"image\",\"imageData\":\"" + data
                + "\",\"X\":0,\"Y\":0,\"width\":" + w + ",\"height\":" + h + ",\"rotate\":0}]}";
    }
}
