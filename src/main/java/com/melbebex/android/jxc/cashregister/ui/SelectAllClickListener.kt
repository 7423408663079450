/*
 * Click handler that calls increaseAllSelected on the adapter in the shared reference, reading it
 * at click time and skipping when null.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.view.View
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import kotlin.jvm.internal.Ref

class SelectAllClickListener(private val adapterRef: Ref.ObjectRef<SinglePropSkuAdapter?>) :
    (View) -> Unit {
    override fun invoke(view: View) {
        adapterRef.element?.increaseAllSelected()
    }
}
