/*
 * Screen for editing the QR-code print settings of one SalesOrderTempItem, which arrives with its
 * list position in the launching intent. initData reads both extras, initView attaches the
 * listeners, and refreshPrintContent then fills the views from the item. That order matters
 * because the text set during refresh fires the watchers, which keep the preview image and
 * description label in step. The user picks either the fixed literal content or custom text, which
 * can be typed or filled from ScanningActivity once camera permission is granted. Save writes the
 * choice back into the item and returns it and the same position as RESULT_OK.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import app.shared.library.core.presenter.ActivityPresenter
import app.shared.library.core.util.DisplayUtils
import app.shared.module.feature.graphics.qrcode.QrCodeGenerator
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import kotlinx.android.synthetic.main.activity_qr_code_setting.*
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 二维码
 */
class SettingQRCodeActivity : BaseActivity<ActivityPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * item position（item pos）
     */
    private var position = 0

    /**
     * item
     */
    private var item: SalesOrderTempItem? = null

    /**
     * 打印类型
     */
    private val printTypes = mutableListOf<String>().apply {
        // Index 0 is the fixed-content choice and index 1 the custom one; the save button and the
        // picker both depend on this order and on this exact label text.
        this.add("订单号")
        this.add("自定义内容")
    }

    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun initListener() {
    }

    override fun getLayoutId(): Int = R.layout.activity_qr_code_setting

    override fun getLoadingView(): View? = null

    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to 0 when the extra is missing. Only 22 and 23 change the title, and the value
        // is sent back unchanged in the result.
        this.position = intent.getIntExtra("position", 0)
        // May be null; every later access goes through ?., so refresh then fills nothing and save
        // returns a null item.
        this.item = intent.getParcelableExtra("item")

        initView()
        refreshPrintContent()
    }

    private fun refreshPrintContent() {
        // Any other position keeps whatever title the base activity set.
        if (position == 22) {
            getTitleTextView()?.text = "二维码1打印内容"
        } else if (position == 23) {
            getTitleTextView()?.text = "二维码2打印内容"
        }
        // Content type 4 is the fixed literal and 5 is custom text; any other value leaves the
        // views as the layout defines them.
        if (item?.printContentType == 4) {
            custom_layout.visibility = View.GONE
            // 100 dp is converted to pixels for a square bitmap; every preview in this class uses
            // this same size.
            val size = DisplayUtils.dp2Px(this, 100F)
            qr_image.setImageBitmap(QrCodeGenerator.generate("XSCK190529AA001", size, size))
        } else if (item?.printContentType == 5) {
            custom_layout.visibility = View.VISIBLE
            print_type_text.text = printTypes[1]
            // This setText also fires the qr_edit_text watcher, which hides the image when the
            // content is empty.
            qr_edit_text.setText(item?.printContent)
            val size = DisplayUtils.dp2Px(this, 100F)
            qr_image.setImageBitmap(QrCodeGenerator.generate(item?.printContent, size, size))
        }

        // Runs after initView, so the description watcher copies this text into desc_text straight
        // away.
        desc_edit_text.setText(item?.qrCodeDesc)
    }

    private fun initView() {
        select_layout.click {
            showOptionsPicker(this.printTypes)
        }

        desc_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                desc_text.text = s?.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        qr_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Elvis binds tighter than >, so a null Editable counts as length 0. INVISIBLE
                // keeps the image's space in the layout.
                if (s?.length ?: 0 > 0) {
                    qr_image.visibility = View.VISIBLE
                    val size = DisplayUtils.dp2Px(this@SettingQRCodeActivity, 100F)
                    qr_image.setImageBitmap(QrCodeGenerator.generate(s.toString(), size, size))
                } else {
                    qr_image.visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        qr_code_text.clickWithTrigger {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                // Request code 66 is how onActivityResult recognises the scanner's reply.
                startActivityForResult<ScanningActivity>(66)
            } else {
                // If permission is granted, EasyPermissions reports it through
                // onPermissionsGranted, which opens the scanner.
                EasyPermissions.requestPermissions(
                    this, getString(R.string.scanning_need_camera_permission),
                    321, Manifest.permission.CAMERA
                )
            }
        }

        save_button.clickWithTrigger {
            // The displayed label decides the content type, not a stored index. Any text other
            // than the index-0 label counts as custom.
            item?.qrCodeDesc = desc_edit_text.text?.toString()
            if (print_type_text.text.toString() == "订单号") {
                item?.printContentType = 4
                item?.printContent = "XSCK190529AA001"
            } else {
                item?.printContentType = 5
                // Custom content is whatever is in the edit box, possibly empty.
                item?.printContent = qr_edit_text.text?.toString()
            }
            // Returning the same position lets the caller put the edited item back in its slot.
            setResult(
                Activity.RESULT_OK,
                Intent()
                    .putExtra("position", position)
                    .putExtra("item", item)
            )
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and other request codes are ignored. The setText fires the watcher, so
        // the preview is redrawn from the scanned value.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            qr_edit_text.setText(data?.getStringExtra("scan_code"))
        }
    }

    /**
     * Forwarding the result lets EasyPermissions call onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 选择打印类型
     *
     * @param  types 打印类型
     */
    @SuppressLint("SetTextI18n")
    fun showOptionsPicker(types: MutableList<String>) {
        // The picker is rebuilt on every tap. options1 is the index of the chosen row in types.
        val optionPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val key = types[options1]
            print_type_text.text = key
            // Index 0 is "订单号" and shows the fixed sample; for the custom entry, the text is set
            // again so its watcher redraws the image from it, or hides it when empty.
            if (options1 == 0) {
                val s = DisplayUtils.dp2Px(this@SettingQRCodeActivity, 100F)
                qr_image.setImageBitmap(QrCodeGenerator.generate("XSCK190529AA001", s, s))
                qr_image.visibility = View.VISIBLE
                custom_layout.visibility = View.GONE
            } else {
                custom_layout.visibility = View.VISIBLE
                qr_edit_text.setText(qr_edit_text.text?.toString())
            }
        })
            .setTitleText("")
            .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2f)
            .build<String>()

        // Only one column of options is passed, so the second and third selection indexes go
        // unused.
        optionPicker.setPicker(types)
        optionPicker.show()
    }

    /**
     * 用户权限处理,如果全部获取了权限,则直接通过EasyPermissions完成回调,
     * 那些权限申请失败,就进入 onPermissionsDenied
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The scanner opens whatever the request code is.
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * 请求权限失败后的回调
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only when the permission is permanently denied; otherwise
        // nothing is shown and the user can tap again to ask again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 432 selects the upload-picture rationale. The camera request in this class uses 321,
            // so it takes the else branch with the camera rationale.
            if (requestCode == 432) {
                val builder = AppSettingsDialog.Builder(this)
                builder.setTitle(getString(R.string.tips))
                builder.setPositiveButton(getString(R.string.define))
                builder.setNegativeButton(getString(R.string.cancel))
                builder.setRationale(getString(R.string.upload_picture_needs_permission_refused))
                builder.build().show()
            } else {
                val builder = AppSettingsDialog.Builder(this)
                builder.setTitle(getString(R.string.tips))
                builder.setPositiveButton(getString(R.string.define))
                builder.setNegativeButton(getString(R.string.cancel))
                builder.setRationale(getString(R.string.scanning_camera_permission_refused))
                builder.build().show()
            }
        }
    }

}
