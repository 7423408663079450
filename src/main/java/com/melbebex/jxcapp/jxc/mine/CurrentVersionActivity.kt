/*
 * Shows the installed app version and asks the server whether a newer one exists. initData shows
 * the version label and sends the version number with fixed deviceType and type values. When the
 * reply says to update and gives a download path, the update dialog opens if both storage
 * permissions are held. Otherwise they are requested with code 10000. Results come back through
 * onRequestPermissionsResult into EasyPermissions: a full grant repeats the server check so the
 * dialog can appear, and a denial offers the app settings screen.
 */
package com.melbebex.jxcapp.jxc.mine

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.module.core.mvp.mine.CurrentVersionPresenter
import app.module.core.mvp.mine.CurrentVersionView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.UpdateInfo
import com.melbebex.jxcapp.jxc.common.getVersionNum
import com.melbebex.jxcapp.jxc.common.showUpdateDialog
import kotlinx.android.synthetic.main.activity_version_current.*
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PermissionCallbacks so EasyPermissions can report the storage permission outcome to
 * this screen.
 */
class CurrentVersionActivity : BaseActivity<CurrentVersionPresenter>(), CurrentVersionView, EasyPermissions.PermissionCallbacks {

    override fun getLayoutId(): Int {
        return R.layout.activity_version_current
    }

    override fun initListener() {
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.text = getString(R.string.current_version)
        // The label is joined in code instead of coming from a resource, which is why the lint
        // suppression above is needed.
        version_msg_text.text = "当前版本：V" + getVersionNum(this)
        requestVersionInfo()
    }

    /**
     * Called from initData and again after permissions are granted, so each grant triggers a fresh
     * server check instead of reusing the earlier reply.
     */
    private fun requestVersionInfo() {
        val paras = LinkedHashMap<String, Any>()
        paras["versionNum"] = getVersionNum(this)
        paras["deviceType"] = "1"
        paras["type"] = "1"
        getPresenter()?.getVersionInfo(paras)
    }

    override fun handleUpdateInfo(data: UpdateInfo?) {
        // Only goUpdate == 1 leads to any action; a null reply or any other value leaves the
        // screen as it is.
        if (data?.goUpdate == 1) {
            val url = data.versionInfo?.apkPath

            // An update reply without a download path is ignored.
            if (url.isNullOrEmpty()) {
                return
            }
            if (EasyPermissions.hasPermissions(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                // isForce == 1 makes the dialog forced; a missing version number or description
                // falls back to empty text.
                showUpdateDialog(
                    this,
                    data.isForce == 1,
                    url,
                    data.versionInfo?.versionNum ?: "",
                    data.versionInfo?.context ?: ""
                )
            } else {
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.update_app_needs),
                    10000,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
        }
    }

    override fun createPresenter(): CurrentVersionPresenter {
        return CurrentVersionPresenter(this)
    }

    override fun getLoadingView(): View? {
        return null
    }

    /**
     * Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Size 2 means both storage permissions in this request were granted; if only one was
        // granted, nothing is retried here.
        if (requestCode == 10000 && perms.size == 2) {
            requestVersionInfo()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 10000) {
            // Opens a dialog that leads to the app's system settings, where the user can grant the
            // refused permissions by hand.
            val permissionDialogBuilder = AppSettingsDialog.Builder(this).setTitle(getString(R.string.tips))
            permissionDialogBuilder.setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.refused_update_app_needs))
                .build()
                .show()
        }
    }

    override fun showToast(str: String?) {
        if (str != null) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
        }
    }
}
