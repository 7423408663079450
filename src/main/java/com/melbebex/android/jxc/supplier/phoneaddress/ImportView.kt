package com.melbebex.android.jxc.supplier.phoneaddress

import com.melbebex.android.jxc.bean.supplier.ImportResult

/**
 * Import outcome callbacks; a success may carry a null result.
 */
interface ImportView {
    fun onImportSuccess(result: ImportResult?)
    fun onImportFailed(msg: String, code: Int)
}
