/*
 * Base class whose constructor stores the input stream and immediately starts a ReaderThread on
 * it, at priority 8 unless another is given. Subclasses receive each byte through onByte and the
 * end of input through onEnd.
 */
package bluetooth.reader;

import com.syrovia.common.j0_2;

import java.io.InputStream;

/**
 * 一个简易的蓝牙输入流解析器，会在内部创建一个循环读取数据的线程。
 */
public abstract class SocketReader {
    public static final j0_2 LOG;

    static {
        LOG = j0_2.a("Bluetooth.SocketReader");
    }
    public final InputStream stream;
    public SocketReader(InputStream inputStream) {
        this(inputStream, 8);
    }
    /**
     * The thread starts before any subclass constructor body runs, so onByte may be called on an
     * object still being built. priority must lie between Thread.MIN_PRIORITY and
     * Thread.MAX_PRIORITY, or setPriority throws.
     */
    public SocketReader(InputStream inputStream, int priority) {
        stream = inputStream;
        Thread thread = new ReaderThread(this);
        thread.setPriority(priority);
        thread.start();
    }

    public abstract void onByte(byte b);

    public abstract void onEnd();
}
