/*
 * Shows the summary of a finished stock inventory count, taken from an InventoryResult parcel
 * passed in the launching intent. initData first stores that result, then wires three click
 * targets (home, history detail, continue counting), and finally calls updateViews, which reads
 * the stored result into the text views. Both money fields show "***" instead of a number unless
 * the user holds the named amount permission.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.library.base.mvp.presenter.ActivityPresenter
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.FlutterBridgeActivity
import com.melbebex.jxcapp.jxc.bean.stock.InventoryResult
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getPermission
import com.melbebex.jxcapp.jxc.common.showPermissionDialog
import kotlinx.android.synthetic.main.activity_stock_inventory_success.*
import org.jetbrains.anko.startActivity
import kotlin.math.abs

class StockInventorySuccessActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Set only in initData from the "inventory_result" extra; every read uses safe calls and falls
     * back to 0 or 0.0 where a number is formatted.
     */
    private var inventoryResult: InventoryResult? = null
    override fun getContentView(): View? = null
    override fun getLayoutId() = R.layout.activity_stock_inventory_success

    override fun createPresenter(): ActivityPresenter? = null

    override fun setupListeners() {
    }

    private fun updateViews() {
        val inventoryOrderNum = inventory_order_num as TextView
        inventoryOrderNum.text = inventoryResult?.billCode

        val supNum = inventory_sup_num as TextView
        supNum.text = inventoryResult?.goodsSpuQty.toString()

        val initNum = init_stock_num as TextView
        initNum.text = inventoryResult?.preStockQty.toString()

        val invNum = inventory_num as TextView
        invNum.text = inventoryResult?.afterStockQty.toString()

        val invLoss = loss_num as TextView
        // Loss is shown without its sign: a lossQty of -3 displays "3", and a null result displays
        // "0".
        invLoss.text = abs(inventoryResult?.lossQty ?: 0).toString()

        // Formatted to two decimals after dropping the sign, so -12.5 becomes "12.50"; without the
        // permission the amount is replaced by "***".
        val invLossMoney = if (getPermission("盘盈/亏金额").getBoolean()) {
            String.format("%.2f", abs(inventoryResult?.lossMoney ?: 0.0))
        } else {
            "***"
        }
        val lossMoney = loss_money as TextView
        lossMoney.text = invLossMoney

        val invSurplus = surplus_num as TextView
        // Unlike the loss fields, surplus values are not passed through abs, so a negative surplus
        // would keep its sign.
        invSurplus.text = (inventoryResult?.surplusQty ?: 0).toString()

        val invSurplusMoney = if (getPermission("盘盈/亏金额").getBoolean()) {
            String.format("%.2f", inventoryResult?.surplusMoney ?: 0.0)
        } else {
            "***"
        }
        val surPlusMoney = surplus_money as TextView
        surPlusMoney.text = invSurplusMoney

        val invPerson = inventory_person as TextView
        invPerson.text = inventoryResult?.createUserName
    }

    override fun initData(bundle: Bundle?) {
        // Must be assigned before updateViews runs at the end of this method, since every field
        // shown there reads it.
        inventoryResult = intent.getParcelableExtra<InventoryResult>("inventory_result")
        go_home_iv.clickWithTrigger {
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = "android.intent.action.RUN"
            startActivity(intent)
        }
        // The detail screen opens only if the service-expiry and permission check passes,
        // otherwise the permission dialog is shown; the result's id is passed as
        // "inventory_order_code".
        detail_text.clickCheckServiceExpiresAndPermission({
            startActivity<StockInventoryHisDetailActivity>("inventory_order_code" to inventoryResult?.id)
        }, hasPermission = {
            showPermissionDialog(this)
        }, name = "查看盘点历史")

        continue_inventory.clickWithTrigger {
            startActivity<StockInventoryActivity>()
            // Finishing here keeps this summary from staying behind the new count screen in the
            // back stack.
            finish()
        }

        updateViews()
    }
}
