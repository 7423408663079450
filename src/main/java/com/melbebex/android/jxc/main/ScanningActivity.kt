/*
 * Runs a barcode and QR scanner screen and returns the first decoded text to the caller as an
 * activity result. initData makes this activity the scanner view's delegate, so the decode,
 * camera-error and brightness callbacks arrive here. The camera starts in onStart and stops in
 * onStop, and the view is torn down in onDestroy. A checkbox switches the flashlight on and off.
 * The cancel button closes the screen without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.melbebex.android.jxc.main

import cn.bingoogolapple.qrcode.core.QRCodeView

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View

import base.BaseActivity
import base.BasePresenter

import cn.bingoogolapple.qrcode.core.BarcodeType

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger

import kotlinx.android.synthetic.main.activity_scanning.*

class ScanningActivity : BaseActivity<BasePresenter>(), QRCodeView.Delegate {

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.scan_it)
        rtv_scan.setDelegate(this)
        checkTorch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rtv_scan.openFlashlight()
            } else {
                rtv_scan.closeFlashlight()
            }
        }

        cancel_image_btn.clickWithTrigger { finish() }
    }

    // Every callback vibrates and calls closeFlashlight(). Only a non-null result is returned under "scan_code",
    // and only then does the screen close.
    override fun onScanQRCodeSuccess(result: String?) {
        vibrateDevice()
        rtv_scan.closeFlashlight()
        result?.run {
            setResult(Activity.RESULT_OK, Intent().putExtra("scan_code", this))
            finish()
        }
    }

    // Vibrates for 200 milliseconds when a decode callback arrives.
    fun vibrateDevice() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200L)
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    // onDestroy() runs before super.onDestroy().
    override fun onDestroy() {
        rtv_scan.onDestroy()
        super.onDestroy()
    }

    // These calls pair with stopCamera() in onStop, so they run again each time the screen comes back into
    // view.
    override fun onStart() {
        super.onStart()
        with(rtv_scan) {
            startCamera()
            // Accepts every barcode type and passes null for the extra option; this runs again on
            // each start.
            setType(BarcodeType.ALL, null)
            startSpotAndShowRect()
        }
    }

    override fun onStop() {
        super.onStop()
        rtv_scan.stopCamera()
    }

    // In the dark the hint is appended once, and the contains check stops it from repeating across
    // callbacks. In light, everything from the hint's first occurrence to the end is cut. Example:
    // "Align" becomes "Align" plus the hint, and then goes back to "Align".
    override fun onCameraAmbientBrightnessChanged(dark: Boolean) {
        val tipText: String = rtv_scan.scanBoxView.tipText
        if (dark) {
            if (!tipText.contains("\n环境过暗,请打开闪光灯")) {
                rtv_scan.scanBoxView.tipText = tipText + "\n环境过暗,请打开闪光灯"
            }
        } else {
            if (tipText.contains("\n环境过暗,请打开闪光灯")) {
                val newTipText = tipText.substring(
                    0,
                    tipText.indexOf("\n环境过暗,请打开闪光灯")
                )
                rtv_scan.scanBoxView.tipText = newTipText
            }
        }
    }

    override fun onRetry2() {
    }

    override fun getLayoutId(): Int = R.layout.activity_scanning

    // No presenter backs this screen.
    override fun createPresenter(): BasePresenter? = null

    override fun getLoadSirView(): View? = null
}
