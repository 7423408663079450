/*
 * Lets the user enter or scan a code for each SKU and returns the edited list. Two extras feed
 * SettingBarCodeAdapter: the SKUs under "list" and defaults under "default_list". A row's scan
 * callback saves its row and column, then checks camera permission through EasyPermissions. If the
 * permission is missing it asks first, and otherwise it starts ScanningActivity with request code
 * 66. When that returns OK, the "scan_code" extra is written to the saved cell through
 * updateSkuField. Confirm sends the adapter's list back with RESULT_OK under "list". defaultSkus
 * must be read before initRecyclerView, because the adapter takes it at construction.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.params.Skus
import com.melbebex.jxcapp.jxc.bean.home.params.SkusEdit
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpTip
import com.melbebex.jxcapp.jxc.home.adapter.SettingBarCodeAdapter
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import core.common.library.mvp.presenter.ActivityPresenter
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SettingSkuBarCodeActivity : BaseActivity<ActivityPresenter>(), EasyPermissions.PermissionCallbacks {
    var adapter: SettingBarCodeAdapter? = null

    /**
     * Filled from the intent in initData just before initRecyclerView and passed once to the
     * adapter constructor.
     */
    var defaultSkus: List<SkusEdit>? = null

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val rightImageView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        rightImageView?.setImageResource(R.mipmap.title_help)
        if (rightImageView != null) {
            rightImageView.click {
                showHelpTip(this, rightImageView, "帮助说明：单品货号/条码不填写时，系统将自动生成，货号填写后不可修改。")
            }
        }
    }

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_setting_sku_bar_code

    override fun getEmptyView(): View? = null

    override fun setListener() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 66 is the request code both scan launches use. Cancelled or other results are ignored.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val code = data?.getStringExtra("scan_code")
            // The target cell is the row and column the scan callback saved before launching. The
            // code may be null if the scanner returned no extra.
            adapter?.updateSkuField(code, scanColumn, scanRow)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions routes the outcome to onPermissionsGranted or onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On denial, shows a dialog with the rationale that leads the user to the app's settings
        // screen.
        AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused))
                .build()
                .show()
    }

    /**
     * Reached after the camera request (code 321) succeeds. It starts the scan with the same code
     * 66, so onActivityResult handles both paths alike.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    fun initRecyclerView(skuList: List<Skus>?) {
        // A null list builds no adapter, so confirm does nothing.
        skuList ?: return
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@SettingSkuBarCodeActivity)
            adapter = SettingBarCodeAdapter(this@SettingSkuBarCodeActivity,
                    skuList,
                    defaultSkus,
                    { row, column ->
                        scanRow = row
                        // The position is saved before any launch, because the scan result comes
                        // back later through onActivityResult with no position of its own.
                        scanColumn = column
                        if (!EasyPermissions.hasPermissions(this@SettingSkuBarCodeActivity, Manifest.permission.CAMERA)) {
                            // Request code 321 with a rationale string. Scanning starts only from
                            // onPermissionsGranted.
                            EasyPermissions.requestPermissions(this@SettingSkuBarCodeActivity, getString(R.string.scanning_need_camera_permission), 321, Manifest.permission.CAMERA)
                        } else {
                            startActivityForResult<ScanningActivity>(66)
                        }
                    })
                    .apply {
                        this@SettingSkuBarCodeActivity.adapter = this
                    }
        }
    }

    /**
     * -1 means no scan has been started yet. These values are overwritten by each row's scan
     * callback.
     */
    var scanRow = -1
    var scanColumn = -1

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.setting_sku_bar_code)
        val skuList = intent.getParcelableArrayListExtra<Skus>("list")
        // Must come before initRecyclerView, which reads defaultSkus when it builds the adapter.
        defaultSkus = intent.getParcelableArrayListExtra<SkusEdit>("default_list")
        initRecyclerView(skuList)
        findViewById<AppCompatButton>(R.id.define_btn).clickWithTrigger {
            val skuList = adapter?.getSkuList()
            if (skuList.isNullOrEmpty()) return@clickWithTrigger
            // The result is copied into a concrete ArrayList before it is put on the result intent
            // under "list".
            val list = ArrayList<Skus>()
            list.addAll(skuList)
            setResult(Activity.RESULT_OK, Intent().putExtra("list", list))
            finish()
        }
    }
}
