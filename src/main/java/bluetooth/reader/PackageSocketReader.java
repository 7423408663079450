/*
 * Connects the byte stream read by SocketReader to a PackageReader: each byte goes to a
 * PackageDispatcher, which calls back this class's abstract onPackage and onCommand.
 */
package bluetooth.reader;

import com.syrovia.data.b_2;

import java.io.InputStream;

/**
 * 一个带数据包解析的蓝牙数据解析器。
 */
public abstract class PackageSocketReader extends SocketReader {
    public PackageReader reader;
    public PackageSocketReader(InputStream is) {
        super(is);
        obtainReader();
    }

    /**
     * SocketReader's constructor starts the reading thread before this constructor reaches
     * obtainReader, so onByte can arrive first. Lazy, synchronized creation means only one reader
     * is made, whichever thread gets here first.
     */
    private synchronized PackageReader obtainReader() {
        if (reader == null) {
            reader = new PackageDispatcher(this);
        }
        return reader;
    }

    @Override
    public final void onByte(byte b) {
        obtainReader().receiveByte(b);
    }

    public abstract void onPackage(b_2 p);

    public abstract void onCommand(String cmd);

    public final void setSource(PackageReader.ChunkSource chunkSource) {
        reader.setSource(chunkSource);
    }
}
