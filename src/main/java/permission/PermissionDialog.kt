/*
 * Wraps EasyPermissions' AppSettingsDialog behind a fluent builder of the app's own. Each setter
 * forwards to the library's AppSettingsDialog.Builder and returns the same builder. build hands
 * the finished library dialog to the private constructor, and show displays it.
 */
package permission

import android.app.Activity
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.AppSettingsDialog

/**
 * The "permission refused for good" dialog: it explains why the permission is needed and offers to
 * open the app's settings page (EasyPermissions' AppSettingsDialog). Built with
 * PermissionDialog.PermissionDialogBuilder(activity) (or .Builder) ... .build().show().
 */
class PermissionDialog private constructor(private val dialog: AppSettingsDialog) {

    fun show() {
        dialog.show()
    }

    /**
     * The constructor taking the library builder is private, so the Activity and Fragment
     * constructors are the only ways in, for Builder as well.
     */
    open class PermissionDialogBuilder private constructor(private val builder: AppSettingsDialog.Builder) {

        constructor(activity: Activity) : this(AppSettingsDialog.Builder(activity))

        constructor(fragment: Fragment) : this(AppSettingsDialog.Builder(fragment))

        fun setTitle(title: String?): PermissionDialogBuilder = apply { builder.setTitle(title) }

        /**
         * The message becomes the library's rationale text, and setRationale makes the same call.
         */
        fun setMessage(message: String?): PermissionDialogBuilder = apply { builder.setRationale(message) }

        fun setRationale(rationale: String?): PermissionDialogBuilder = setMessage(rationale)

        fun setPositiveButton(text: String?): PermissionDialogBuilder = apply { builder.setPositiveButton(text) }

        fun setNegativeButton(text: String?): PermissionDialogBuilder = apply { builder.setNegativeButton(text) }

        fun setRequestCode(requestCode: Int): PermissionDialogBuilder = apply { builder.setRequestCode(requestCode) }

        fun build(): PermissionDialog = PermissionDialog(builder.build())

        fun create(): PermissionDialog = build()
    }

    /**
     * Builder adds only a shorter name. Its setters are inherited and return
     * PermissionDialogBuilder, so a chain started on Builder continues as PermissionDialogBuilder.
     */
    class Builder : PermissionDialogBuilder {
        constructor(activity: Activity) : super(activity)
        constructor(fragment: Fragment) : super(fragment)
    }
}
