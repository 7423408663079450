/*
 * Activity-result and destroy callbacks that each FormItemView implements or inherits.
 */
package com.melbebex.android.jxc.supplier.form

import android.content.Intent

interface FormLifecycle {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    fun onDestroy()
}
