// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served): toast / longToast for
// Context and androidx Fragment receivers, showing a real android.widget.Toast.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.longToast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

fun Context.longToast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_LONG).apply { show() }

fun Fragment.toast(message: CharSequence): Toast? = activity?.toast(message)

fun Fragment.toast(message: Int): Toast? = activity?.toast(message)

fun Fragment.longToast(message: CharSequence): Toast? = activity?.longToast(message)

fun Fragment.longToast(message: Int): Toast? = activity?.longToast(message)
