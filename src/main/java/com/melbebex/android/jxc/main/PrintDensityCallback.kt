/*
 * Stores the server's print density range and default in preferences after reportDevice queries a
 * non-K3 printer; subscription and errors are ignored.
 */
package com.melbebex.android.jxc.main

import com.melbebex.android.jxc.bean.print.config.PrintDensity
import com.melbebex.android.jxc.common.PreferenceHelper
import com.melbebex.jxc.library.base.BaseResponse

import io.reactivex.disposables.Disposable

import network.ApiObserver

class PrintDensityCallback : ApiObserver<BaseResponse<PrintDensity>>() {
    override fun onResponse(response: BaseResponse<PrintDensity>?) {
        // Each missing value is stored as 0; a null response or result stores nothing.
        response?.result?.apply {
            PreferenceHelper.putInt("max_print_density",printDensityMax?:0)
            PreferenceHelper.putInt("min_print_density",printDensityMin?:0)
            PreferenceHelper.putInt("default_print_density",printDensity?:0)
        }
    }
    override fun onSubscribe(d: Disposable) {}
    override fun onError(message: String?, code: Int) {}
}
