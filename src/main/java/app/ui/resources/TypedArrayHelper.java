/*
 * Reads color state lists and drawables from a TypedArray attribute, trying ResourceCompat first
 * with the attribute's resource ID. Both methods fall back to the TypedArray's own getter when the
 * attribute is absent, holds no resource reference, or the compat lookup returns null.
 */
package app.ui.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import compat.ResourceCompat;

/**
 * Convenience helpers for reading drawables/colors from TypedArrays,
 * preferring compat resources where possible.
 */
public class TypedArrayHelper {
  public static ColorStateList getColorStateList(
      Context context, TypedArray a, int index) {
    if (a.hasValue(index)) {
      // Resources.ID_NULL (0) comes back when the attribute holds an inline value, such as a
      // literal color, rather than a resource reference.
      int resourceId = a.getResourceId(index, Resources.ID_NULL);
      if (resourceId != Resources.ID_NULL) {
        ColorStateList value = ResourceCompat.getColorStateList(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    // Reading the array normally
    return a.getColorStateList(index);
  }

  public static Drawable getDrawable(
      Context context, TypedArray a, int index) {
    if (a.hasValue(index)) {
      // Same order as getColorStateList: compat lookup by ID first, then the array's own
      // getDrawable.
      int resourceId = a.getResourceId(index, Resources.ID_NULL);
      if (resourceId != Resources.ID_NULL) {
        Drawable value = ResourceCompat.getDrawable(context, resourceId);
        if (value != null) {
          return value;
        }
      }
    }
    // Reading the array normally
    return a.getDrawable(index);
  }
}
