package linkage;

import printer.config.JcPrinterConfig;

/**
 * Factory of the 768/769 printers; they print as the JC family (printer.config.JcPrinterConfig).
 */
public class ProtocolFactoryC extends JcPrinterConfig {
    public ProtocolFactoryC(int blockSize) {
        super(blockSize);
    }
}
