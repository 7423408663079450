/*
 * Maps ValidateRule names to Android InputType flags; Text allows multiple lines, and WeChat shows
 * characters unmasked.
 */
package com.melbebex.android.jxc.supplier.form

import android.text.InputType

enum class SimpleInputType(var inputType: Int) {
    Phone(InputType.TYPE_CLASS_NUMBER),
    Text(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE),
    WeChat(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
}
