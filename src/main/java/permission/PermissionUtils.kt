package permission

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import pub.devrel.easypermissions.EasyPermissions

/**
 * Runtime permissions over EasyPermissions: checks, requests with a rationale, and the hand-off
 * of onRequestPermissionsResult to the screen's PermissionCallbacks.
 */
object PermissionUtils {

    /** What a screen implements to hear the result of a request (see PermissionResultCallbacks). */
    interface PermissionCallbacks : PermissionResultCallbacks

    @JvmStatic
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
        EasyPermissions.hasPermissions(context, *perms)

    @JvmStatic
    fun hasPermission(context: Context, perm: String): Boolean =
        EasyPermissions.hasPermissions(context, perm)

    /** Asks for [perms]; the system asks again with [rationale] after a first refusal. */
    @JvmStatic
    fun requestPermissions(activity: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, *perms)
    }

    @JvmStatic
    fun requestPermissions(fragment: Fragment, rationale: String, requestCode: Int, vararg perms: String) {
        EasyPermissions.requestPermissions(fragment, rationale, requestCode, *perms)
    }

    /** Passes a request's result to each receiver that implements the callbacks. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) {
        @Suppress("UNCHECKED_CAST")
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions as Array<String>, grantResults, *receivers)
    }

    @JvmStatic
    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) =
        onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)

    @JvmStatic
    fun handleRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) =
        onRequestPermissionsResult(requestCode, permissions, grantResults, *receivers)

    /** True when the user refused one of [perms] with "don't ask again": only the settings page can grant it. */
    @JvmStatic
    fun somePermissionPermanentlyDenied(activity: Activity, perms: List<String>): Boolean =
        EasyPermissions.somePermissionPermanentlyDenied(activity, perms)

    @JvmStatic
    fun somePermissionPermanentlyDenied(fragment: Fragment, perms: List<String>): Boolean =
        EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)

    @JvmStatic
    fun isPermanentlyDenied(activity: Activity, perms: List<String>): Boolean =
        somePermissionPermanentlyDenied(activity, perms)

    @JvmStatic
    fun isPermanentlyDenied(fragment: Fragment, perms: List<String>): Boolean =
        somePermissionPermanentlyDenied(fragment, perms)
}
