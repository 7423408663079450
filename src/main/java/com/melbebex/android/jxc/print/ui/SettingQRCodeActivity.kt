/*
 * Edits one of two QR code print entries: the intent supplies a slot number and a sales-order
 * item, the screen shows a live QR preview and a caption, and saving writes the choice into the
 * item and returns it with the slot. The content is either the first option, which always encodes
 * one fixed literal, or custom text that is typed or scanned. Camera access goes through
 * EasyPermissions, whose callbacks either open ScanningActivity or point the user to the app
 * settings. The picker's label in tv_qr_content is the state the save step reads to decide the
 * content type.
 */
package com.melbebex.android.jxc.print.ui

import android.Manifest.permission.CAMERA
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.barcode.BarcodeGenerator
import base.BaseActivity
import base.BasePresenter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.openAppSettings
import com.melbebex.android.jxc.main.ScanningActivity
import kotlinx.android.synthetic.main.activity_qr_code_setting.*
import org.jetbrains.anko.startActivityForResult
import util.DensityUtil
import compat.ColorCompat
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SettingQRCodeActivity : BaseActivity<BasePresenter>(), EasyPermissions.PermissionCallbacks {

    companion object {
        private const val REQUEST_CODE_SCAN = 0x42
        private const val REQUEST_CODE_ALBUM = 432
    }

    /**
     * Slot number from the intent; 36 and 37 choose the title, and the value is returned unchanged
     * on save.
     */
    private var position: Int = 0
    private var salesOrderItem: SalesOrderTempItem? = null
    /**
     * Filled in init, before any lifecycle call, so index 0 is the fixed-literal option and index
     * 1 the custom option; bindContent, the picker callback and the save check all depend on this
     * order.
     */
    private var options: MutableList<String> = mutableListOf()

    init {
        options.add("订单号")
        options.add("自定义内容")
    }

    override fun getLayoutId(): Int = R.layout.activity_qr_code_setting

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {

    }

    /**
     * Acts only when a permission was denied permanently; otherwise nothing happens and the user
     * can tap the scan entry again. Both branches show the same settings dialog and differ only in
     * the rationale text.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                AppSettingsDialog.Builder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))
                        .setNegativeButton(getString(R.string.cancel))
                        .setRationale(getString(R.string.upload_picture_needs_permission_refused))
                        .build().show()
            } else {
                AppSettingsDialog.Builder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))
                        .setNegativeButton(getString(R.string.cancel))
                        .setRationale(getString(R.string.scanning_camera_permission_refused))
                        .build().show()
            }
        }
    }

    override fun createPresenter(): BasePresenter? = null

    override fun initData(bundle: Bundle?) {
        position = intent.getIntExtra("position", 0)
        salesOrderItem = intent.getParcelableExtra("item")


        // Listeners are attached before bindContent, so the setText calls there already trigger
        // the preview and caption watchers.
        initListeners()
        bindContent()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful scan fills etContent, whose watcher then redraws the preview; a
        // cancelled scan leaves the field unchanged.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            val code = data?.getStringExtra("scan_code")
            etContent.setText(code)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner for any granted request code, so granting the prompt continues
        // straight into scanning.
        startActivityForResult<ScanningActivity>(REQUEST_CODE_SCAN)
    }

    private fun bindContent() {
        // Any other position leaves the title as it is.
        when (position) {
            36 -> {
                getTitleView()?.text = "二维码1打印内容"
            }
            37 -> {
                getTitleView()?.text = "二维码2打印内容"
            }
        }
        // Type 4 hides the custom input and previews the fixed literal, and type 5 shows the input
        // and previews the saved content. Any other type leaves the label and the input as the
        // layout defines them.
        if (salesOrderItem?.printContentType == 4) {
            llScanInput.visibility = View.GONE
            tv_qr_content.text = options[0]
            val size = DensityUtil.instance.dpToPx(this@SettingQRCodeActivity, 100.toFloat())
            iv_qr_code.setImageBitmap(BarcodeGenerator.instance.tryEncodeQrCode("XSCK190529AA001", size))
        } else {
            if (salesOrderItem?.printContentType == 5) {
                llScanInput.visibility = View.VISIBLE
                tv_qr_content.text = options[1]
                // This setText already fires etContent's watcher, which draws the preview, or
                // hides it when the content is empty; the next line encodes the same content
                // again.
                etContent.setText(salesOrderItem?.printContent)
                val size = DensityUtil.instance.dpToPx(this@SettingQRCodeActivity, 100.toFloat())
                iv_qr_code.setImageBitmap(BarcodeGenerator.instance.tryEncodeQrCode(salesOrderItem?.printContent, size))
            }
        }
        // Setting the description fires its watcher, so tv_qr_desc matches it from the start.
        etQrCodeDescription.setText(salesOrderItem?.qrCodeDesc)
    }

    private fun initListeners() {
        select_layout.click {
            showPicker(options)
        }
        etQrCodeDescription.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_qr_desc.text = s?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text hides the preview with INVISIBLE rather than GONE, so it keeps its
                // space in the layout.
                if ((s?.length ?: 0) > 0) {
                    iv_qr_code.visibility = View.VISIBLE
                    val size = DensityUtil.instance.dpToPx(this@SettingQRCodeActivity, 100.toFloat())
                    iv_qr_code.setImageBitmap(BarcodeGenerator.instance.tryEncodeQrCode(s.toString(), size))
                } else {
                    iv_qr_code.visibility = View.INVISIBLE
                }
            }

        })
        qr_code_text.clickWithTrigger {
            // When the check on CAMERA fails, the scanner is not opened and the permission is
            // requested instead.
            if (EasyPermissions.hasPermissions(this@SettingQRCodeActivity, CAMERA)) {
                startActivityForResult<ScanningActivity>(REQUEST_CODE_SCAN)
            } else {
                EasyPermissions.requestPermissions(this@SettingQRCodeActivity,
                        getString(R.string.scanning_camera_permission_refused), REQUEST_CODE_SCAN, CAMERA)
            }
        }

        // Save reads the picker label, not a stored index. If the label equals options[0], it
        // stores type 4 with the fixed literal; any other label stores type 5 with the current
        // etContent text, even when that text is empty. If no item was passed in, the ?. calls do
        // nothing and the result carries a null item.
        save_button.clickWithTrigger {
            salesOrderItem?.apply {
                qrCodeDesc = etQrCodeDescription.text?.toString()
            }
            if (tv_qr_content.text.toString() == "订单号") {
                salesOrderItem?.printContentType = 4
                salesOrderItem?.printContent = "XSCK190529AA001"
            } else {
                salesOrderItem?.printContentType = 5
                salesOrderItem?.printContent = etContent.text?.toString()
            }
            // The caller gets back the position it sent, which tells it which of the two entries
            // was edited.
            val intent = Intent()
                    .putExtra("position", position)
                    .putExtra("item", salesOrderItem)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showPicker(options: List<String>) {
        // option1 is the index into options; the label is set first because the save step decides
        // the content type from it.
        val builder = OptionsPickerBuilder(this) { option1, option2, option3, v ->
            tv_qr_content.text = options[option1]
            when (option1) {
                0 -> {
                    val size = DensityUtil.instance.dpToPx(this@SettingQRCodeActivity, 100.toFloat())
                    iv_qr_code.setImageBitmap(BarcodeGenerator.instance.tryEncodeQrCode("XSCK190529AA001", size))
                    iv_qr_code.visibility = View.VISIBLE
                    llScanInput.visibility = View.GONE
                }
                else -> {
                    llScanInput.visibility = View.VISIBLE
                    // Switching to the custom option keeps any text typed earlier and encodes it
                    // again instead of clearing it.
                    val content = etContent.text?.toString().orEmpty()
                    if (content.isNotEmpty()) {
                        iv_qr_code.visibility = View.VISIBLE
                        val size = DensityUtil.instance.dpToPx(this@SettingQRCodeActivity, 100.toFloat())
                        iv_qr_code.setImageBitmap(BarcodeGenerator.instance.tryEncodeQrCode(content, size))
                    } else {
                        iv_qr_code.visibility = View.INVISIBLE
                    }
                }
            }
        }
                .setTitleText("")
                .setDividerColor(ColorCompat.getColor(this@SettingQRCodeActivity, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this@SettingQRCodeActivity, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ColorCompat.getColor(this@SettingQRCodeActivity, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this@SettingQRCodeActivity, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this@SettingQRCodeActivity, R.color.grey_font_999999))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0f)
        val optionsPickerView = builder.build<String>()

        // The picker gets the same list that the callback indexes, so option1 maps straight back
        // to options.
        optionsPickerView.setPicker(options)
        optionsPickerView.show()
    }
}
