package linkage;

import printer.config.JcPrinterConfig;

/**
 * Factory of the 770 printers; they print as the JC family (printer.config.JcPrinterConfig).
 */
public class ProtocolFactoryD extends JcPrinterConfig {
    public ProtocolFactoryD(int blockSize) {
        super(blockSize);
    }
}
