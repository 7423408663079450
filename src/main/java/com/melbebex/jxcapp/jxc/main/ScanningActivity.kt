/*
 * Hosts a ZXingView scanner with a checkbox toggle and a cancel button, and returns the first
 * decoded text to the caller. The scanner's calls follow the activity lifecycle: onStart makes
 * three calls with the barcode type set between them, and onStop and onDestroy each make one more.
 * On a successful decode the device vibrates for 200 ms, and any non-null text is returned as
 * RESULT_OK in the "scan_code" extra before the screen closes. Brightness callbacks add or remove
 * a warning line in the scan box tip text.
 */
package com.melbebex.jxcapp.jxc.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageButton
import app.common.library.core.presenter.ActivityPresenter
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class ScanningActivity : BaseActivity<ActivityPresenter>(), QRCodeView.Delegate {
    override fun getStatusTargetView(): View? = null
    override fun createPresenter(): ActivityPresenter? = null
    override fun initData() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_scanning
    }

    /***
     * 开始扫描
     */
    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.zxing_view).j()
        // Sets recognition to BarcodeType.ALL with no hints. Because onStart runs on every return
        // to the foreground, this whole start-up sequence repeats each time.
        findViewById<ZXingView>(R.id.zxing_view).setType(BarcodeType.ALL, null)
        findViewById<ZXingView>(R.id.zxing_view).l()
    }

    /**
     * 停止扫描
     */
    override fun onStop() {
        super.onStop()
        findViewById<ZXingView>(R.id.zxing_view).m()
    }

    /**
     * 销毁扫描
     */
    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxing_view).e()
        super.onDestroy()
    }

    /**
     * 初始化界面
     */
    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.scan_it)
        // Registers this activity so the decode, camera-error and brightness callbacks below
        // arrive here.
        findViewById<ZXingView>(R.id.zxing_view).setDelegate(this)
        findViewById<AppCompatCheckBox>(R.id.light_image_cb).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Checking the box calls f() on the scanner and unchecking it calls a(); a()
                    // is also called after every successful scan.
                    if (isChecked) {
                        findViewById<ZXingView>(R.id.zxing_view).f()
                    } else {
                        findViewById<ZXingView>(R.id.zxing_view).a()
                    }
                }
            })
        findViewById<AppCompatImageButton>(R.id.cancel_image_btn).clickWithTrigger {
            finish()
        }
    }

    /**
     * 这是扫描获取的结果
     */
    override fun onScanQRCodeSuccess(text: String?) {
        vibrateDevice()
        findViewById<ZXingView>(R.id.zxing_view).a()
        // If the text is null, no result is set and the screen stays open, although the vibration
        // and a() have already run.
        text?.let {
            setResult(Activity.RESULT_OK, Intent().putExtra("scan_code", it))
            finish()
        }
    }

    /**
     * A camera open error is ignored here: no message is shown and the screen stays open.
     */
    override fun onScanQRCodeOpenCameraError() {}

    /**
     * 让手机震动
     */
    private fun vibrateDevice() {
        (getSystemService(VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    /**
     * 环境亮度变化时调用，光线太暗时提示打开闪光灯
     */
    override fun onCameraAmbientBrightnessChanged(isOpen: Boolean) {
        // The contains checks make both branches repeat-safe. For example, tip "A" becomes
        // "A\n环境过暗,请打开闪光灯" when dark and is left unchanged on a second dark call. When light
        // returns, it is cut back to "A", and anything that followed the warning line is cut with
        // it.
        val oldStr = findViewById<ZXingView>(R.id.zxing_view).scanBoxView.tipText
        if (isOpen) {
            if (!oldStr.contains("\n环境过暗,请打开闪光灯")) {
                val newStr = "$oldStr\n环境过暗,请打开闪光灯"
                findViewById<ZXingView>(R.id.zxing_view).scanBoxView.tipText = newStr
            }
        } else {
            if (oldStr.contains("\n环境过暗,请打开闪光灯")) {
                val newStr = oldStr.substring(0, oldStr.indexOf("\n环境过暗,请打开闪光灯"))
                findViewById<ZXingView>(R.id.zxing_view).scanBoxView.tipText = newStr
            }
        }
    }

}
