/*
 * Shows the app's version and asks the server for a newer one each time the screen opens. The
 * presenter passes an UpdateInfo to showUpdateInfo. That method starts updateApp only when
 * goUpdate is 1, the apk path is non-empty and both storage permissions are held; without the
 * permissions it asks for them instead. Permission results go through EasyPermissions into the
 * granted and denied callbacks for request code 10000. When both permissions are granted the check
 * runs again, so the update can then start. When they are denied, a dialog that leads to the app
 * settings is shown.
 */
package com.melbebex.android.jxc.mine

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.common.getAppVersionName
import com.melbebex.android.jxc.common.requestStoragePermission
import com.melbebex.android.jxc.common.updateApp
import kotlinx.android.synthetic.main.activity_version_current.*
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class CurrentVersionActivity : BaseActivity<CurrentVersionPresenter>(), CurrentVersionView,
    EasyPermissions.PermissionCallbacks {
    /**
     * 错误提示
     */
    override fun showErrorMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Denials for any other request code are ignored.
        when (requestCode) {
            // 更新应用所需权限的请求码
            10000 -> {
                // 权限被拒绝时提示
                AppSettingsDialog.Builder(this).let {
                    it.setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))
                        .setNegativeButton(getString(R.string.cancel))
                        .setRationale(getString(R.string.refused_update_app_needs))
                        .build().show()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.current_version)
        // Shows the same version name that requestUpdateCheck sends as versionNum.
        tv_version.text = "当前版本：V${getAppVersionName(this)}"
        requestUpdateCheck()
    }

    override fun showUpdateInfo(info: UpdateInfo?) {
        if (info != null) {
            // A null goUpdate gives null here, which is not 1, so no update starts.
            if (info.goUpdate?.toInt() == 1) {
                val apkPath = info.versionInfo?.apkPath
                // A null or empty apk path makes the method return silently with no message.
                if (null != apkPath && apkPath.isNotEmpty()) {
                    if (EasyPermissions.hasPermissions(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        // isForce equal to 1 is passed on as true, and a null version number or
                        // null notes text is replaced with an empty string.
                        updateApp(
                            this,
                            info.isForce == 1,
                            apkPath,
                            info.versionInfo.versionNum ?: "",
                            info.versionInfo.context ?: ""
                        )
                    } else {
                        // Nothing more happens here; the update resumes only through
                        // onPermissionsGranted, which repeats the server check.
                        requestStoragePermission(this)
                    }
                }
            }
        }
    }

    /**
     * 检测更新
     */
    private fun requestUpdateCheck() {
        val params: MutableMap<String, Any?> = mutableMapOf()
        // Sends the installed version name together with two fixed "1" values.
        params["versionNum"] = getAppVersionName(this)
        params["deviceType"] = "1"
        params["type"] = "1"
        presenter?.checkUpdate(params)
    }

    override fun getLayoutId() = R.layout.activity_version_current

    override fun createPresenter() = CurrentVersionPresenter(this)

    override fun getLoadSirView() = null

    override fun onRetry2() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // EasyPermissions is called after super and dispatches to onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            10000 -> {
                // EasyPermissions lists only the granted permissions here, so if just one of the
                // two is granted the size is 1 and no recheck runs.
                if (perms.size == 2) {
                    requestUpdateCheck()
                }
            }
        }
    }

}
