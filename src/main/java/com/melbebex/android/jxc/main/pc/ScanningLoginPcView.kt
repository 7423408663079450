/*
 * Callbacks that ScanningLoginPresenter uses to report QR login results to the screen.
 */
package com.melbebex.android.jxc.main.pc

interface ScanningLoginPcView {
    fun showErrorMessage(message: String?)
    fun onLoginSuccess()
    fun showFailureMessage(message: String?)
    fun showScanStatus()
}
