/*
 * Confirm handler for the SKU edit dialog. If the shared reference holds an adapter with nothing
 * selected, it shows a toast and stops; an empty reference lets the commit go ahead. The commit
 * adds the detail to the selected goods once and copies the temporary discount, type, quantities
 * and price. It then refreshes the list and totals and closes the dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import app.base.ui.cashier.dialog.adapter.CashRegisterSkuAdapter
import kotlin.jvm.internal.Ref

internal class SalesEditConfirmAction(val adapter: Ref.ObjectRef<*>, val fragment: CashRegisterFragment, val list: List<*>, val detail: CommonGoodsDetail, val dialog: Dialog) : (View) -> Unit
{
	override operator fun invoke(it: View)
	{
		if(adapter.element as CashRegisterSkuAdapter? != null && (adapter.element as CashRegisterSkuAdapter?) !!.isNothingSelected())
		{
			if(fragment.activity != null)
			{
				Toast.makeText(fragment.activity, "请输入销售数量", Toast.LENGTH_SHORT).show()
			}
			return
		}
		
		val selectedGoods = fragment.selectedGoods
		if(selectedGoods != null && !selectedGoods.contains(detail))
		{
			fragment.selectedGoods?.add(detail)
		}
		
		if((detail.tempDiscount ?: 10.0) <= 10)
		{
			detail.goodsDiscount = detail.tempDiscount
		}
		detail.goodsPreferentialType = detail.tempType
		
		// 将临时选择同步到各规格
		for(sku in detail.orderViewGoodsSkuVO)
		{
			sku?.selectedNum = sku?.tempSelectedNum
			
			// A null temporary price counts as 0, so SKU prices change only when the temporary
			// price is positive.
			if((detail.tempModifyPrice ?: 0.0) > 0)
			{
				sku?.goodsTransactionPrice = detail.tempModifyPrice
				detail.modifyPrice = detail.tempModifyPrice
			}
			sku?.goodsDiscount = detail.goodsDiscount
		}
		
		fragment.selectedGoods?.let { fragment.adapter.updateData(it) }
		fragment.updateTotals()
		dialog.dismiss()
	}
}
