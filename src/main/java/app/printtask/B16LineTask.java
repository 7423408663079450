/*
 * Streams each strip of page data straight to the printer's output stream. It then sleeps for a
 * delay read from that strip's own bytes, so the next strip is not written at once. A lazily
 * created shared instance is reached through getInstance, and the fixed command goes through
 * DataSend.
 */
package app.printtask;

import android.os.SystemClock;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PageData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import callback.PrintCallback;
import printer.protocol.DataSend;
import app.rfid.printer.D11PrintTask;
import app.config.PrintLog;
import app.logging.HexByteUtils;

public class B16LineTask extends D11PrintTask {

    public static volatile B16LineTask instance;

    /**
     * Double-checked locking on the volatile field makes concurrent first calls share one
     * instance.
     */
    public static B16LineTask getInstance() {
        if (instance == null) {
            synchronized (B16LineTask.class) {
                if (instance == null) {
                    instance = new B16LineTask();
                }
            }
        }
        return instance;
    }

    @Override
    public int sendFixedCommandIfSupported(String mac, OutputStream out, InputStream in, PrintCallback cb) {
        return DataSend.sendFixedCommand(out, in, cb);
    }

    /**
     * 计算发送延迟（毫秒）
     */
    public final long computeDelay(PageData.Strip strip) {
        byte[] data = strip.rowData;
        long delay;
        // The delay byte sits at index 6 when byte 2 is 0x84 and at index 9 otherwise, read
        // unsigned. A strip therefore needs at least 7 or 10 bytes.
        if (data[2] == (byte) 0x84) {
            delay = HexByteUtils.toUnsignedInt(data[6]);
        } else {
            delay = HexByteUtils.toUnsignedInt(data[9]);
        }
        // 延时时间
        if (delay != 0x01) {
            // Any value but 1 is halved and raised by one: 10 gives 6 ms, 0 gives 1 ms and 255
            // gives 128 ms.
            delay = (delay / 2) + 1;
        }
        return delay;
    }


    /**
     * 发送条带数据并按计算的延迟等待
     */
    @Override
    public void sendStripData(PageData.Strip strip) {
        try {
            // 发送数据
            DataSend.writeData(outputStream, strip.rowData);
            // 计算延时
            SystemClock.sleep(computeDelay(strip));
        } catch (IOException e) {
            PrintLog.error("B16PrintTask", "exception in LineData " + e.getMessage());
            // After logging, a write failure becomes PrinterException 5632, so callers see a
            // printer error code rather than IOException.
            throw new JCPrinter.PrinterException(5632);
        }
    }
}
