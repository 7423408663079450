/*
 * Click handler that selects all SKUs in the adapter the shared reference holds at click time,
 * ignoring an empty reference.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import app.base.ui.cashier.dialog.adapter.CashRegisterSkuAdapter
import kotlin.jvm.internal.Ref

internal class SelectAllSkusAction(val adapter: Ref.ObjectRef<*>) : (View) -> Unit
{
	override operator fun invoke(it: View)
	{
		(adapter.element as CashRegisterSkuAdapter?)?.selectAll()
	}
}
