/*
 * Shows an image field. Unless the field is read-only, tapping it checks storage and camera
 * permissions and opens an image picker. It then compresses the chosen file with Tiny and shows
 * the compressed path. Two request codes keep the flows apart: one for the permission request and
 * one for the picker result. With permissions held, a tap opens the picker directly. Otherwise
 * EasyPermissions asks, and onRequestPermissionsResult leads to onPermissionsGranted, which opens
 * the picker. The picker result reaches onActivityResult, then compress, then imageView.
 */
package com.melbebex.android.jxc.supplier.form

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.openImagePicker
import com.melbebex.android.jxc.supplier.form.view.HeaderImgView
import com.zxy.tiny.Tiny
import com.zhihu.matisse.Matisse
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class FormHeaderImgView(
    context: FragmentActivity,
    control: FormItemControl
) : FormItemView(context, control),
    FormItemView.CustomBuildable,
    EasyPermissions.PermissionCallbacks {

    /**
     * Both codes come from IdGenerator, so each instance matches only its own permission and
     * picker callbacks.
     */
    private val permissionRequestCode: Int = IdGenerator.next()
    private val pickImageRequestCode: Int = IdGenerator.next()

    private var imageView: HeaderImgView? = null

    override fun build(): View {
        return HeaderImgView(context).apply {
            // bind view with control
            tag = control

            setKey(control.DisplayName)
            setRequired(control.Validate == "1")
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            }

            // A read-only field is reset and gets no tap handler, so it never starts the picker.
            if (control.isRead()) {
                resetState()
            } else {
                setOnValueEvent {
                    pickImage()
                }
            }

            imageView = this
        }
    }

    /**
     * 权限判断&选择图片
     */
    private fun pickImage() {
        // hasPermissions is true only when all three permissions are already granted, and in that
        // case the picker opens at once with a count of 1.
        val deniedPermissions = EasyPermissions.hasPermissions(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (deniedPermissions) {
            context.openImagePicker(pickImageRequestCode, 1)
        } else {
            // When any permission is missing, all three are requested with the rationale text
            // under this item's permission code.
            EasyPermissions.requestPermissions(
                context,
                context.resources.getString(R.string.upload_picture_needs_permission),
                permissionRequestCode,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * 图片压缩
     */
    private fun compress(selectedUrls: List<String>) {
        val options = Tiny.BatchFileCompressOptions()
        // Compresses every selected path in one batch; the callback gets a success flag and the
        // output files.
        Tiny.getInstance().source(selectedUrls.toTypedArray()).batchAsFile()
            .withOptions(options)
            .batchCompress { isSuccess, outfile, _ ->
                if (!isSuccess) {
                    // On failure a toast is shown and the field keeps its old value.
                    Toast.makeText(context, "图片压缩失败", Toast.LENGTH_SHORT).show()
                    return@batchCompress
                }
                outfile?.apply {
                    // Only the first compressed file is shown in the field.
                    val path = this.asList()[0]
                    imageView?.setValue(path)
                }
            }
    }

    /**
     * 处理回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only an OK result for this item's picker code is handled; Matisse reads the chosen paths
        // from the intent.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            val selectedUrls = Matisse.obtainPathResult(data)
            compress(selectedUrls)
            return true
        }
        return super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward the result with this as receiver, so onPermissionsGranted and onPermissionsDenied get called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The picker opens only for this item's code and when exactly three permissions are
        // reported.
        if (requestCode == permissionRequestCode && perms.size == 3)
            context.openImagePicker(pickImageRequestCode)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        // The settings dialog appears only when a permission was permanently denied and the code
        // is this item's; otherwise nothing happens, and the next tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(context, perms)) {
            if (requestCode == permissionRequestCode) {
                AppSettingsDialog.Builder(context)
                    .setTitle(context.getString(R.string.tips))
                    .setPositiveButton(context.getString(R.string.define))
                    .setNegativeButton(context.getString(R.string.cancel))
                    .setRationale(context.getString(R.string.upload_picture_needs_permission_refused))
                    .build()
                    .show()
            }
        }
    }
}
