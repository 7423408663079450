// Stand-in for the second label-printer vendor's SDK types (vendor AAR, not served; the driver that
// implements them is not in the build): the nested types that printer.bluetooth.DetongFactory and JCPrinter
// use, under the names they use (e_2 = a printer address, f_2 = the printer's information).
package com.syrovia.printer;

public interface IDzPrinter {

    enum AddressType {
        SPP
    }

    enum PrinterState {
        Disconnected,
        Connecting,
        Connected,
        Connected2
    }

    enum PrintProgress {
        Failed,
        Success
    }

    enum PrintFailReason {
        Cancelled
    }

    /** Progress of a connect or print step. */
    class ProgressInfo {
    }

    /** A printer's address: its MAC and the kind of link. */
    class e_2 {
        public final String macAddress;
        public final AddressType addressType;

        public e_2(String macAddress, AddressType addressType) {
            this.macAddress = macAddress;
            this.addressType = addressType;
        }
    }

    /** A printer's information: c hardware version, d software version, f name, i resolution (dpi). */
    class f_2 {
        public String c;
        public String d;
        public String f;
        public int i;
    }
}
