/*
 * Chooses the page layout, command callback and metrics layout for one printer family. The page
 * layout depends on the stored paper width string and the global JCPrinter.printerType, so the
 * width must be set before getPageLayout is called. The other two objects are built fresh from the
 * block size on every call.
 */
package printer.config;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import printer.base.PrinterFactory;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printtask.PaperConfig;
import printtask.PrintTask;
import printtask.RfidPrinter;
import printtask.ResultPrinter;

public class JcPrinterConfig extends PrinterFactory {
    public String paperWidth = "0.0";

    public JcPrinterConfig(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout getPageLayout() {
        // An unparseable or null width leaves 0, which counts as narrow, so with printerType 775
        // it still picks PrintTask, while "40.0" picks PaperConfig.
        double width = 0;
        try {
            width = Double.parseDouble(paperWidth);
        } catch (Exception e) {
        }
        if (width <= 33.05 && JCPrinter.printerType == 775) {
            return PrintTask.getInstance();
        }
        return PaperConfig.getInstance();
    }

    @Override
    public CommandCallback getCommandCallback() {
        return new ResultPrinter(blockSize);
    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return new RfidPrinter(blockSize);
    }

    public void setPaperWidth(String paperWidth) {
        this.paperWidth = paperWidth;
    }

    /** JCPrinter hands over the firmware version here; it selects the task as the paper width does. */
    public void setFirmwareVersion(String firmwareVersion) {
        setPaperWidth(firmwareVersion);
    }
}
