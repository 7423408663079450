/*
 * Import callbacks. By default, success goes to showImportResult and failure goes to showToast,
 * which the implementer supplies.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import com.melbebex.android.jxc.bean.supplier.ImportResult

interface ImportView {
    fun onImportSuccess(result: ImportResult?) = showImportResult(result)
    fun onImportFailed(msg: String, code: Int) = showToast(msg, code)
    fun showImportResult(info: ImportResult?)
    fun showToast(message: String?, code: Int)
}
