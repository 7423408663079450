/*
 * Assembles bytes that arrive one at a time into either a b_2 or a text command line, then hands
 * the result to the abstract onPackage or onCommand. receiveByte wraps accept in a timing gate
 * kept in ignoreUntil. An unfinished buffer expires after 10 seconds without new bytes, and a
 * rejected byte opens a one-second window in which bytes are dropped. When a ChunkSource is set,
 * flush lets it consume buffered bytes before any parsing. All state is in plain fields with no
 * locking, so bytes must come from one thread at a time.
 */
package bluetooth.reader;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.g_2;
import com.syrovia.common.h0_2;
import com.syrovia.common.j0_2;
import com.syrovia.data.b_2;

import java.io.InvalidObjectException;

/**
 * 数据包读取器
 */
public abstract class PackageReader {
    public static j0_2 LOG = j0_2.a("Bluetooth.PackageReader");

    /**
     * Fixed 1024-byte buffer; bufferLength counts the valid bytes from index 0, and a 1025th byte
     * without a reset makes accept fail.
     */
    public byte[] buffer = new byte[1024];
    public int bufferLength = 0;
    public ChunkSource source = null;

    /**
     * Setting a non-null source flushes right away so bytes already buffered reach it; passing
     * null only detaches it.
     */
    public final void setSource(ChunkSource chunkSource) {
        source = chunkSource;
        if (source != null) {
            flush();
        }
    }

    // 大于 0：缓冲区中的数据须在此时刻前收完；小于 0：在 -ignoreUntil 时刻前丢弃收到的字节
    public long ignoreUntil = 0;

    // 接收一个字节
    public final void receiveByte(byte b) {
        // Times come from uptimeMillis, which ignores wall-clock changes. Example with a deadline
        // of 50000: a byte at 50500 discards the buffer, is dropped itself and sets ignoreUntil to
        // -51500. A byte at 52000 also discards the buffer, but then starts a fresh one.
        long millis = SystemClock.uptimeMillis();
        if (ignoreUntil != 0) {
            if (ignoreUntil > 0) {
                if (millis >= ignoreUntil) {
                    if (bufferLength != 0) {
                        LOG.n("Ignored data: " + g_2.c(buffer, 0, bufferLength));
                        bufferLength = 0;
                    }
                    if (millis < ignoreUntil + 1000) {
                        LOG.n("Ignored data: 0x" + h0_2.b(b, false));
                        ignoreUntil = -(millis + 1000);
                        return;
                    }
                }
            } else if (millis < -ignoreUntil) {
                // Each byte inside the drop window moves its end to 1 second after that byte, so a
                // continuous stream of noise stays dropped until the line is quiet for a full
                // second.
                LOG.n("Ignored data: 0x" + h0_2.b(b, false));
                ignoreUntil = -(millis + 1000);
                return;
            }
        }

        if (accept(b)) {
            // A partial buffer renews the 10-second deadline. An empty one clears the gate; this
            // happens when a package or command has just completed or the source took the bytes.
            if (bufferLength > 0)
                // 每接收一个字节自动缓延10秒。
                ignoreUntil = millis + 10000;
            else
                ignoreUntil = 0;
        } else {
            // 如果接收包错误则在1秒钟内停止接收数据
            ignoreUntil = -(millis + 1000);
            bufferLength = 0;
        }
    }

    public abstract void onPackage(b_2 p);

    public abstract void onCommand(String cmd);

    /**
     * 处理缓冲区中的数据，返回已处理的字节数；返回负数表示出错
     */
    public static interface ChunkSource {
        public int read(byte[] buffer, int offset, int len);
    }

    /**
     * Null or empty arrays are ignored; every other byte passes through receiveByte, so the timing
     * gate still applies to each one.
     */
    public final void feed(byte[] buffer) {
        if (buffer != null && buffer.length > 0) {
            for (byte b : buffer)
                receiveByte(b);
        }
    }

    /**
     * Offers the unconsumed part of the buffer to the source until it is all taken or read returns
     * 0 or less, then drops the consumed prefix. Example: with 10 bytes, reads returning 6 and
     * then 0 leave 4 bytes and return false. Returns true only when the last read was negative;
     * with an empty buffer or no source nothing is read and the result is false.
     */
    public final boolean flush() {
        int total = 0;
        int len = 0;
        while (total < bufferLength && source != null) {
            if ((len = source.read(buffer, total, bufferLength - total)) > 0) {
                total += len;
                continue;
            } else {
                break;
            }
        }
        if (total > 0) {
            if (total < bufferLength) {
                g_2.g(buffer, 0, buffer, total, bufferLength);
                bufferLength -= total;
            } else {
                bufferLength = 0;
            }
        }
        return len < 0;
    }

    public final boolean accept(byte b) {
        if (bufferLength >= buffer.length) {
            LOG.n("Package exceeds max package size!");
            return false;
        }

        buffer[bufferLength++] = b;

        // With a source set, the byte counts as accepted and no parsing runs if flush reports a
        // negative read or leaves the buffer empty; otherwise parsing continues on the bytes that
        // remain.
        if (source != null) {
            if (flush())
                return true;
            if (bufferLength <= 0)
                return true;
        }

        // 先判断是否为数据包
        if (buffer[0] == b_2.d) {
            try {
                // The parse is retried on the whole buffer after every byte. A null result keeps
                // the bytes and returns true, so the next byte tries again, while
                // InvalidObjectException rejects the buffer.
                b_2 p = b_2.d(buffer, 0, bufferLength);
                if (p == null)
                    return true;
                try {
                    // Exceptions thrown by onPackage are printed and swallowed, so the buffer is
                    // still reset and reading goes on.
                    onPackage(p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bufferLength = 0;
            } catch (InvalidObjectException invalidObjectException) {
                LOG.n("Invalid package: " + g_2.c(buffer, 0, bufferLength));
                invalidObjectException.printStackTrace();
                return false;
            }
            return true;
        }

        // 否则应为文本命令，首字节须在 0~126 之间
        if (buffer[0] < 0 || buffer[0] >= 127) {
            // Java bytes are signed, so lead bytes 0x80 to 0xFF arrive here as negative values and
            // fail the check before the 127 test.
            LOG.n("Invalid leading byte: " + g_2.c(buffer, 0, bufferLength));
            return false;
        }

        // 以空字符、回车或换行结尾的一行即为一条命令
        if (b == 0 || b == '\r' || b == '\n') {
            // A terminator that is the only byte is dropped without calling onCommand. trim then
            // removes the terminator and surrounding whitespace, so a line of spaces ending in CR
            // yields nothing.
            if (bufferLength > 1) {
                String str = com.syrovia.common.b_2.g(buffer, 0, bufferLength);
                // A null result from com.syrovia.common.b_2.g rejects the whole line, which also
                // opens the drop window.
                if (str == null) {
                    LOG.n("Invalid command: " + g_2.c(buffer, 0, bufferLength));
                    return false;
                }
                str = str.trim();
                if (!TextUtils.isEmpty(str)) {
                    if (LOG.c())
                        LOG.d("onReadCommand: " + str);

                    try {
                        onCommand(str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached for every terminator, so the buffer restarts even when the line was empty or
            // only whitespace.
            bufferLength = 0;
        }
        return true;
    }
}
