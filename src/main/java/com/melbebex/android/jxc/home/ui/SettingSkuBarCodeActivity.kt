/*
 * Shows the Skus from the "list" extra through SettingBarCodeAdapter, together with the SkusEdit
 * items from "default_list", so each one's bar code or item number can be typed or scanned. When a
 * row asks for a scan, the adapter callback records the row and sub-item, then starts
 * ScanningActivity with request code 66 if camera permission is held, or asks for the permission
 * first. A granted permission starts the same scan, and onActivityResult writes the returned
 * "scan_code" into the recorded slot. Confirming returns the adapter's skus as "list" with
 * RESULT_OK.
 */
package com.melbebex.android.jxc.home.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.home.params.SkusEdit
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.home.adapter.SettingBarCodeAdapter
import com.melbebex.android.jxc.main.ScanningActivity
import kotlinx.android.synthetic.main.activity_setting_sku_bar_code.*
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils

/**
 * 设置商品条码/货号
 */
class SettingSkuBarCodeActivity : BaseActivity<BasePresenter>(), PermissionUtils.PermissionCallbacks {

    private var adapter: SettingBarCodeAdapter? = null

    /**
     * 输入框扫描请求条件
     */
    private var position = -1
    /**
     * Both indexes stay -1 until the adapter callback sets them, and they are only read when the
     * scan result returns; each new scan request overwrites them, so the result always goes to the
     * row last tapped.
     */
    private var subPosition = -1

    /**
     * 默认数据
     */
    private var defaultList: List<SkusEdit>? = null

    /**
     * A refusal only shows this explanation dialog; no scan is started and the recorded indexes
     * are left as they are.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setMessage(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    override fun init(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.setting_sku_bar_code)

        val list = intent.getParcelableArrayListExtra<Skus>("list")

        // Read before initRecyclerView because the adapter receives defaultList when it is
        // constructed.
        defaultList = intent.getParcelableArrayListExtra<SkusEdit>("default_list")

        initRecyclerView(list)

        define_btn.clickWithTrigger {
            // Unlike the initial stock screen, the list is not filtered for nulls before it is
            // returned.
            val skus = adapter?.skus
            skus?.apply {
                if (isEmpty()) {
                    return@clickWithTrigger
                }
                val newList = ArrayList<Skus>()
                newList.addAll(skus)
                setResult(Activity.RESULT_OK, Intent().putExtra("list", newList))
                finish()
            }
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val imageView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_help)
        imageView?.click {
            showHelpPopup(this@SettingSkuBarCodeActivity, imageView,
                "帮助说明：单品货号/条码不填写时，系统将自动生成，货号填写后不可修改。")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting_sku_bar_code

    override fun createPresenter(): BasePresenter? = null

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? = null

    private fun initRecyclerView(skuList: List<Skus>?) {
        skuList?.apply {
            val layoutManager = LinearLayoutManager(this@SettingSkuBarCodeActivity)
            recyclerView.layoutManager = layoutManager

            // The callback receives the tapped row index and the index of the sub-item inside it.
            adapter = SettingBarCodeAdapter(this@SettingSkuBarCodeActivity, skuList, defaultList) { clickedPosition, clickedSubPosition ->
                position = clickedPosition
                subPosition = clickedSubPosition

                if (PermissionUtils.hasPermission(this@SettingSkuBarCodeActivity, Manifest.permission.CAMERA)) {
                    // Request code 66 must match the check in onActivityResult, or the scanned
                    // code is ignored.
                    startActivityForResult<ScanningActivity>(66)
                } else {
                    requestCameraPermission(this@SettingSkuBarCodeActivity)
                }
            }
            recyclerView.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled scan or any other request code leaves the rows unchanged.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val scanCode = data?.getStringExtra("scan_code")

            // The sub-item index comes before the row index here; scanCode is passed as-is, even
            // when the extra is missing and it is null.
            adapter?.updateSkuValue(scanCode, subPosition, position)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this activity as the PermissionCallbacks receiver, so the result ends up in
        // onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The requestCode is not checked; the scan uses the position and subPosition stored by the
        // tap that triggered the permission request.
        startActivityForResult<ScanningActivity>(66)
    }
}
