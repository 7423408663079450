/*
 * Confirm handler for the goods edit dialog. With nothing selected in the grid it shows a toast
 * and stops. Otherwise it adds the detail to the fragment's selected goods once and copies the
 * temporary discount, type, quantities and price onto the detail and its SKUs. It then refreshes
 * the fragment's list and totals and closes the dialog.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.cashregister.adapter.DialogCashRegisterGridAdapter
import kotlin.jvm.internal.Ref

internal class GridSalesEditConfirmAction(val gridAdapter: DialogCashRegisterGridAdapter, val fragment: CashRegisterFragment, val list: List<*>?, val map: LinkedHashMap<*, *>?, val detail: CommonGoodsDetail, val skuBoolean: Boolean, val propVName: Ref.ObjectRef<*>, val dialog: Dialog) : (View) -> Unit
{
	override operator fun invoke(it: View)
	{
		if(gridAdapter.isNothingSelected())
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
		
		// A null temporary discount reads as 10 and passes, so goodsDiscount becomes null; a value
		// of 12 fails and keeps the old discount.
		if((detail.tempDiscount ?: 10.0) <= 10)
		{
			detail.goodsDiscount = detail.tempDiscount
		}
		detail.goodsPreferentialType = detail.tempType
		
		// 将临时选择同步到各规格
		for(sku in detail.orderViewGoodsSkuVO)
		{
			sku?.selectedNum = sku?.tempSelectedNum
			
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
