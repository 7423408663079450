/*
 * Wraps a DefaultPrintEngine and a PrinterTaskB page layout built over it, and forwards commands,
 * density and flush requests to the engine. The constructor creates the engine, so every method
 * can use it right away.
 */
package printer.bluetooth;

import android.content.Context;

import app.config.PrintLog;
import engine.DefaultPrintEngine;
import engine.PrintEngine;
import bitmap.PrinterTaskB;
import printer.base.CommandCallback;
import printer.base.MetricsLayout;
import printer.base.PageLayout;
import printer.base.PrinterFactory;

public class SdkPrinter extends PrinterFactory {
    public DefaultPrintEngine engine;
    public PageLayout printer;
    public Context context;
    public SdkPrinter(Context context){
        // A null context is only logged; construction continues and the null is passed on to
        // PrinterTaskB.
        if (context == null) {
            PrintLog.error(SdkPrinter.class.getSimpleName(), "constructor", "context is null!");
        }
        this.context = context;

        initEngine();
    }

    @Override
    public PageLayout getPageLayout() {
        return printer;
    }

    public void flush() {
        // Flushes only while the engine reports status 3; any other status makes this a no-op.
        if (getStatus() == 3) {

            engine.flush();

        }

    }

    @Override
    public MetricsLayout getMetricsLayout() {
        return null;
    }

    @Override
    public CommandCallback getCommandCallback() {
        return null;
    }

    public PrintEngine getEngine() {
        return engine;
    }

    public int getStatus() {
        return engine.getStatus();
    }

    public final void initEngine() {
        engine = new DefaultPrintEngine(null);


        // getPageLayout returns this layout, which wraps the engine built just above.
        printer = new PrinterTaskB(engine, context);
    }

    /**
     * 执行打印指令的方法
     */
    public boolean applyCommand(String command) {
        boolean flag = engine.execute(command);
        if (flag) {

            return true;
        }

        return false;
    }

    /**
     * 设置打印浓度
     */
    public void setDensity(int level) {
        int density;

        // Clamps the level to 1..5 before passing it on, so 7 becomes 5 and 0 becomes 1.
        if (level > 5)
            level = 5;

        if (level < 1)
            level = 1;

        density = level;

        getEngine().setDensity(density);
    }

}
