// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): the printer command
// language a session speaks. Only BPLZ is used (printer.bluetooth.BluetoothPrinter).
package com.snbc.sdk.barcode.enumeration;

public enum InstructionType {
    BPLZ
}
