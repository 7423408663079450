/*
 * Button action that increases all selected quantities through the adapter in the ObjectRef, read
 * at click time so a later assignment still counts.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import kotlin.jvm.internal.Ref

internal class SingleIncreaseAllListener(
    private val adapter: Ref.ObjectRef<SinglePropSkuAdapter?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        adapter.element?.increaseAllSelected()
    }
}
