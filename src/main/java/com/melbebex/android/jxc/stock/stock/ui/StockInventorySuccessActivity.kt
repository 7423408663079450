/*
 * Shows the outcome of a finished stock count, read from the launching intent as a Parcelable
 * extra, and offers three ways out: the Flutter home screen, the count's history detail, or a new
 * count. initData does all the setup: it loads the result first, then wires the click listeners,
 * then fills the labels through showInventoryResult. Both money figures show "***" unless the same
 * permission check passes. Every field is read through a safe call.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.InventoryResult
import com.melbebex.android.jxc.common.checkPermission
import com.melbebex.android.jxc.common.getBoolean
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleCheckFailed
import kotlinx.android.synthetic.main.activity_stock_inventory_success.*
import org.jetbrains.anko.startActivity
import kotlin.math.abs

/**
 * 描述 盘点成功页
 */
class StockInventorySuccessActivity : BaseActivity<BasePresenter>() {
    /**
     * Assigned once in initData. It stays null if the extra is missing, so every read below uses a
     * safe call.
     */
    private var inventoryResult: InventoryResult? = null
    override fun onRetry2() {
       //空实现
    }

    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * The result must be assigned before showInventoryResult runs at the end of this method,
     * because that method reads only this field.
     */
    override fun initData(bundle: Bundle?) {
        inventoryResult = intent.getParcelableExtra<InventoryResult>("inventory_result")
        go_home_iv.clickWithTrigger {
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = "android.intent.action.RUN"
            startActivity(intent)
        }

        // Opening the history detail goes through a combined service-expiry and permission check
        // keyed by the given permission name. If the service has expired, the service-expired
        // dialog is shown instead. The detail screen receives the result's id as
        // "inventory_order_code".
        detail_text.clickCheckServiceExpiresAndPermission(
            block = {
            startActivity<StockInventoryHisDetailActivity>("inventory_order_code" to inventoryResult?.id)
        },
            type = true, expires = {
                handleCheckFailed(this)
            },
            permissionString = "查看盘点历史")

        // Finishing here means that pressing back from the new count does not return to this
        // finished result.
        continue_inventory.clickWithTrigger {
            startActivity<StockInventoryActivity>()
            finish()
        }
        showInventoryResult()

    }

    fun showInventoryResult() {
        billCode.text = inventoryResult?.billCode
        goodsSpuQty.text = inventoryResult?.goodsSpuQty.toString()
        preStockQty.text = inventoryResult?.preStockQty.toString()
        afterStockQty.text = inventoryResult?.afterStockQty.toString()
        // Shown as an absolute value, so -5 displays as 5. A missing value shows 0.
        lossQty.text = abs(inventoryResult?.lossQty ?: 0).toString()
        if ("盘盈/亏金额".checkPermission().getBoolean()) {
            // Also an absolute value, with two decimals in the default locale, so -12.5 shows as
            // "12.50".
            lossMoney.text = String.format("%.2f", abs(inventoryResult?.lossMoney ?: 0.0))
        } else {
            lossMoney.text = "***"
        }
        surplusQty.text = (inventoryResult?.surplusQty ?: 0).toString()
        if ("盘盈/亏金额".checkPermission().getBoolean()) {
            // Unlike the loss amount, this value is not passed through abs, so it keeps its sign.
            surplusMoney.text = String.format("%.2f", inventoryResult?.surplusMoney ?: 0.0)
        } else {
            surplusMoney.text = "***"
        }
        createUserName.text = inventoryResult?.createUserName
    }

    override fun getLayoutId(): Int = R.layout.activity_stock_inventory_success

    override fun createPresenter(): BasePresenter? = null
}
