// Stand-in for the SNBC barcode printer SDK (com.snbc.sdk, vendor jar, not served): the media sensing mode
// (continuous paper, gap-sensed labels, black-mark paper), as app.printing.PrintTask selects it.
package com.snbc.sdk.barcode.enumeration;

public enum PaperMode {
    Continue,
    WebSensing,
    MarkSensing
}
