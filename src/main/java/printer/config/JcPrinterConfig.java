package printer.config;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import base.BaseConfig;
import layout.CommandCallback;
import layout.MetricsLayout;
import layout.PageLayout;
import printtask.PaperConfig;
import printtask.PrintTask;
import printtask.RfidPrinter;
import printtask.ResultPrinter;

public class JcPrinterConfig extends BaseConfig {
    public String paperWidth = "0.0";

    public JcPrinterConfig(int blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public PageLayout createPageLayout() {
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
    public CommandCallback createDrawer() {
        return new ResultPrinter(blockSize);
    }

    @Override
    public MetricsLayout createLabelLayout() {
        return new RfidPrinter(blockSize);
    }

    public void setPaperWidth(String paperWidth) {
        this.paperWidth = paperWidth;
    }
}
