/*
 * Click handler that calls primaryAction on the adapter held in the shared reference when clicked.
 * It does nothing while the reference is empty.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.view.View
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuAdapter
import kotlin.jvm.internal.Ref

internal class SkuPrimaryAction(private val adapter: Ref.ObjectRef<CashRegisterSkuAdapter?>) :
    (View) -> Unit {
    override fun invoke(it: View) {
        adapter.element?.primaryAction()
    }

}
