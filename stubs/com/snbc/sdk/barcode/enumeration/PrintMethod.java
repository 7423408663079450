// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): how the printer marks
// the label. The printer reports it as a number that indexes values(), so the order is direct thermal, then
// thermal transfer.
package com.snbc.sdk.barcode.enumeration;

public enum PrintMethod {
    DirectThermal,
    ThermalTransfer
}
