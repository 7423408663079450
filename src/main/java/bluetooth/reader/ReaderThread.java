/*
 * Loop run by the thread that SocketReader starts: it reads owner.stream one byte at a time into
 * onByte until read returns -1 or throws IOException, then calls onEnd once either way.
 */
package bluetooth.reader;

import java.io.IOException;

public final class ReaderThread extends Thread {
    public SocketReader owner;
    public ReaderThread(SocketReader reader) {
        owner = reader;
    }

    @Override
    public final void run() {
        int b;
        try {
            while (true) {
                // read returns 0 to 255, and the cast makes values above 127 negative; for
                // example, 200 becomes -56.
                if ((b = owner.stream.read()) >= 0)
                    owner.onByte((byte) b);
                else { // 流已结束
                    SocketReader.LOG.j("read() return -1.");
                    break;
                }
            }
        } catch (IOException exc) {
            SocketReader.LOG.j("read() exception!");
        }
        owner.onEnd();
    }
}
