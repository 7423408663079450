/*
 * Builds an image form field. A tap checks the storage and camera permissions and, if they are
 * granted, opens the image picker; otherwise it requests all three together. When the picker
 * returns, its result is passed through a Tiny compression engine, and the first output path
 * becomes the view's value. Two separate request codes keep permission results apart from picker
 * results. Permission outcomes arrive through EasyPermissions, which calls back into a and b on
 * this object.
 */
package com.melbebex.jxcapp.jxc.supplier.form

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.common.ui.form.item.control.FormItemControlFactory
import app.common.ui.form.item.control.FormItemInfo
import app.common.ui.form.item.control.RequestCodes
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.pickImage
import com.melbebex.jxcapp.jxc.supplier.form.view.HeaderImgView
import com.zxy.tiny.Tiny
import e.p.a.a_2
import e.q.a.b.f_2
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class FormHeaderImgView(context: FragmentActivity, control: FormItemInfo) : FormItemControlFactory(context, control),
    FormItemControlFactory.ResultHandler, EasyPermissions.PermissionCallbacks {

    /**
     * Kept apart from pickImageRequestCode so the permission callbacks and onActivityResult can
     * tell their requests apart.
     */
    private val permissionRequestCode = RequestCodes.next()

    private val pickImageRequestCode = RequestCodes.next()

    private var imageView: HeaderImgView? = null

    private fun openImagePicker() {
        // All three permissions must be held. If any is missing, all three are requested again
        // along with a rationale string.
        if (EasyPermissions.hasPermissions(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            (context as AppCompatActivity).pickImage(pickImageRequestCode, 1)
        } else {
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // 选择图片返回
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            val pathList = a_2.a(intent)
            val options = Tiny.a_2()
            val engine = Tiny.getInstance().source(*pathList.toTypedArray()).a()
            engine.a(options)
            engine.a(object : f_2 {
                override fun a(isSuccess: Boolean, outfile: Array<out String>?, t: Throwable?) {
                    // A null output array ends the callback without changing the value. Otherwise
                    // only the first output is used, even if several images were picked.
                    val list = outfile?.asList() ?: return
                    list[0]?.let {
                        imageView?.value=it
                    }
                }
            })
            return true
        }
        return super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls back a or b on this object depending on
        // which permissions were granted or denied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun a(requestCode: Int, perms: List<String>) {
        val activity = context as AppCompatActivity
        // The settings dialog appears only when a permission is permanently denied and the request
        // came from this field. A plain denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            if (requestCode == permissionRequestCode) {
                AppSettingsDialog.Builder(context).apply {
                    d(context.getString(R.string.tips))
                    b(context.getString(R.string.define))
                    a(context.getString(R.string.cancel))
                    c(context.getString(R.string.upload_picture_needs_permission_refused))
                    build().show()
                }
            }
        }
    }

    override fun b(requestCode: Int, perms: List<String>) {
        // The picker opens only when all three requested permissions are reported granted in this
        // callback.
        if (requestCode == permissionRequestCode && perms.size == 3) {
            context.pickImage(pickImageRequestCode)
        }
    }

    override fun createView() = HeaderImgView(context).also {
        it.tag = control
        it.key = control.key
        it.required = control.required == "1"
        if (control.value.isNotEmpty()) {
            it.value = control.value
        }
        // A read-only field gets no tap handler, so it can never open the picker.
        if (control.readOnly) {
            it.disableInteraction()
        } else {
            it.onValueEvent = {
                openImagePicker()
            }
        }
        // Kept so the asynchronous compression callback can set the value later.
        imageView = it
    }

}
