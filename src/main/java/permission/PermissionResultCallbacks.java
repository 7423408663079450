package permission;

import java.util.List;

import androidx.annotation.NonNull;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * EasyPermissions' callbacks under both names that the screens override: the plural
 * onPermissionsGranted/onPermissionsDenied (EasyPermissions' own) and the singular
 * onPermissionGranted/onPermissionDenied. A screen overrides whichever pair it uses; the plural
 * ones pass the result on to the singular ones. Declared in Java so that an override may take the
 * list as List or MutableList. Screens implement it as PermissionUtils.PermissionCallbacks.
 */
public interface PermissionResultCallbacks extends EasyPermissions.PermissionCallbacks {

    @Override
    default void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        onPermissionGranted(requestCode, perms);
    }

    @Override
    default void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        onPermissionDenied(requestCode, perms);
    }

    default void onPermissionGranted(int requestCode, @NonNull List<String> perms) {
    }

    default void onPermissionDenied(int requestCode, @NonNull List<String> perms) {
    }
}
