// Stand-in for the second label-printer vendor's printer client (vendor AAR, not served), with the members
// printer.bluetooth.DetongFactory and JCPrinter call, under the names they call (f = open a printer,
// d = its information, e = its state). The vendor's driver is not in the build and its printers are devices:
// this client opens none (f answers false) and stays Disconnected.
package client;

import com.syrovia.printer.IDzPrinter;

public interface PrinterClient {

    interface Callback {
        void onPrinterDiscovery(IDzPrinter.e_2 address, IDzPrinter.f_2 info);

        void onProgressInfo(IDzPrinter.ProgressInfo progressInfo, Object data);

        void onPrintProgress(IDzPrinter.e_2 address, Object data, IDzPrinter.PrintProgress progress, Object reason);

        void onStateChange(IDzPrinter.e_2 address, IDzPrinter.PrinterState state);
    }

    /** Opens the printer at address; true once connected. */
    boolean f(IDzPrinter.e_2 address);

    IDzPrinter.f_2 d();

    IDzPrinter.PrinterState e();

    IDzPrinter.f_2 getPrinterInfo();

    boolean isPrinterOpened();

    void closePrinter();

    final class Factory {
        private Factory() {
        }

        public static PrinterClient create(Callback callback) {
            return new Unavailable(callback);
        }
    }

    /** A client without the vendor's driver: it opens nothing. */
    final class Unavailable implements PrinterClient {
        private final Callback callback;
        private final IDzPrinter.f_2 info = new IDzPrinter.f_2();

        Unavailable(Callback callback) {
            this.callback = callback;
        }

        @Override
        public boolean f(IDzPrinter.e_2 address) {
            return false;
        }

        @Override
        public IDzPrinter.f_2 d() {
            return info;
        }

        @Override
        public IDzPrinter.PrinterState e() {
            return IDzPrinter.PrinterState.Disconnected;
        }

        @Override
        public IDzPrinter.f_2 getPrinterInfo() {
            return info;
        }

        @Override
        public boolean isPrinterOpened() {
            return false;
        }

        @Override
        public void closePrinter() {
        }
    }
}
