/*
 * Stores the print density maximum, minimum and default returned by the print density request in
 * PrefsStore, writing 0 for any missing value.
 */
package com.melbebex.jxcapp.jxc.main

import com.app.client.core.util.PrefsStore
import com.app.client.core.util.net.rx.ApiObserver
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.print.config.PrintDensity

import io.reactivex.disposables.Disposable

class PrintDensityObserver : ApiObserver<BaseResponse<PrintDensity>?>() {
    /**
     * Nothing is written when the response or its result is null. Subscription and error callbacks
     * do nothing.
     */
    override fun onSuccess(response: BaseResponse<PrintDensity>?) {
        response?.result?.also {
            PrefsStore.put("max_print_density", it.printDensityMax
                    ?: 0)
            PrefsStore.put("min_print_density", it.printDensityMin
                    ?: 0)
            PrefsStore.put("default_print_density", it.printDensity
                    ?: 0)
        }
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onError(msg: String?, code: Int) {
    }
}
