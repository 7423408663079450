// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): print orientation,
// only Normal is named by the callers.
package com.snbc.sdk.barcode.enumeration;

public enum PrinterDirection {
    Normal
}
