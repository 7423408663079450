// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): the unit of the
// coordinates sent to the printer. Only Dot is used.
package com.snbc.sdk.unit;

public enum PrnUnit {
    Dot
}
