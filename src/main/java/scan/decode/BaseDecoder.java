package scan.decode;

import com.melbebex.www.jcprintersdk.printer.ProtocolV3PrinterTask;

/**
 * Base of the 513 family's page task (scan.decode.CachedDecoder): a protocol-3 task at 8 dots a mm
 * on a 384-dot head; the subclass gives the margins.
 */
public abstract class BaseDecoder extends ProtocolV3PrinterTask {
    @Override
    public float getScale() {
        return 8.0f;
    }

    @Override
    public int getPrintDensity() {
        return 384;
    }

    /** The name CachedDecoder uses for getPrintDensity (the head's width in dots). */
    public int getLayoutMode() {
        return getPrintDensity();
    }

    /** Right-hand crop in mm: 1 mm for paper type 2 (as printtask.PaperConfig), otherwise none. */
    public double getBlockLeft(int paperType) {
        return paperType == 2 ? 1 : 0;
    }
}
