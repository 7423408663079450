// Stand-in for Anko commons / anko-sdk (org.jetbrains.anko, not served): find<T>(id) for View,
// Activity, Dialog and androidx Fragment, and the TextView.textColor property.
package org.jetbrains.anko

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Dialog.find(id: Int): T = findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Fragment.find(id: Int): T = view?.findViewById<View>(id) as T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.findOptional(id: Int): T? = findViewById<View>(id) as? T

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> Activity.findOptional(id: Int): T? = findViewById<View>(id) as? T

/**
 * Reading textColor gives currentTextColor here, where Anko's getter throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
