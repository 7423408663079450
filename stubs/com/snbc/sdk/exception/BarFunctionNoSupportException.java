// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): thrown (checked) when the
// printer's command language lacks a function.
package com.snbc.sdk.exception;

public class BarFunctionNoSupportException extends Exception {
    public BarFunctionNoSupportException(String message) {
        super(message);
    }
}
