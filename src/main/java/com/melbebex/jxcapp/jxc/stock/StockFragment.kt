/*
 * Builds the stock home screen from three two-column grids (stock, purchase and sales), each
 * backed by StockHomeMenuAdapter. For each grid, init builds matching lists of icon resource,
 * title and description. It then passes the adapter a section number (0, 1 or 2) and a click
 * lambda that maps the tapped position to an activity. Adapters are attached only while the
 * fragment has an activity, and that activity starts every screen. Only the stock-search tile
 * checks the current user before it opens.
 */
package com.melbebex.jxcapp.jxc.stock

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxcapp.jxc.common.getUser
import com.melbebex.jxcapp.jxc.common.showExperienceLimit
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseReturnActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseReturnOrderActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesReturnActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesReturnOrderActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryHistoryActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockSearchActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockWarningActivity
import kotlinx.android.synthetic.main.fragment_stock.view.*
import library.core.mvp.base.presenter.ActivityPresenter
import org.jetbrains.anko.startActivity

class StockFragment : BaseFragment<ActivityPresenter>() {

    override fun getLayoutRes() = R.layout.fragment_stock

    override fun provideView(): View? = null

    override fun createPresenter(): ActivityPresenter? = null

    override fun init(bundle: Bundle?) {
        // The three RecyclerViews are read from rootView through the layout's synthetic view
        // accessors.
        val stockRecycler = rootView.stock_recycler
        stockRecycler.layoutManager = GridLayoutManager(activity, 2)

        // In each section, the image, title and description at the same index form one tile, and
        // the when branches below treat the clicked position as that same index. Keep all three
        // lists the same length and order.
        val stockImages = mutableListOf<Int>()
        stockImages.add(R.mipmap.stock_search)
        stockImages.add(R.mipmap.stock_warning)
        stockImages.add(R.mipmap.stock_check)
        stockImages.add(R.mipmap.stock_check_history)

        val stockTitle = mutableListOf<String>()
        stockTitle.add("库存查询")
        stockTitle.add("库存预警")
        stockTitle.add("库存盘点")
        stockTitle.add("盘点历史")

        val stockDesc = mutableListOf<String>()
        stockDesc.add("查询商品库存情况")
        stockDesc.add("库存不足提醒用户")
        stockDesc.add("盘点仓内商品库存")
        stockDesc.add("查看历史盘点记录")

        val purchaseRecycler = rootView.purchase_recycler
        purchaseRecycler.layoutManager = GridLayoutManager(activity, 2)

        // There are four purchase tiles: positions 0 to 3 open the purchase, purchase order,
        // purchase return and return order screens, in that order.
        val purchaseImages = mutableListOf<Int>()
        purchaseImages.add(R.mipmap.purchase_goods)
        purchaseImages.add(R.mipmap.purchase_orders)
        purchaseImages.add(R.mipmap.purchase_return)
        purchaseImages.add(R.mipmap.purchase_return_order)

        val purchaseTitle = mutableListOf<String>()
        purchaseTitle.add("采购进货")
        purchaseTitle.add("采购单")
        purchaseTitle.add("采购退货")
        purchaseTitle.add("采购退货单")

        val purchaseDesc = mutableListOf<String>()
        purchaseDesc.add("低库存商品补仓")
        purchaseDesc.add("查看历史采购记录")
        purchaseDesc.add("采购商品退货退款")
        purchaseDesc.add("查看历史退货记录")

        val saleRecycler = rootView.sale_recycler
        saleRecycler.layoutManager = GridLayoutManager(activity, 2)

        // The sales section has three tiles, so its when has branches 0 to 2. Adding a tile means
        // adding an entry to all three lists plus a new branch.
        val saleImages = mutableListOf<Int>()
        saleImages.add(R.mipmap.sales_return)
        saleImages.add(R.mipmap.purchase_return)
        saleImages.add(R.mipmap.sales_orders)

        val saleTitle = mutableListOf<String>()
        saleTitle.add("销售退货")
        saleTitle.add("销售退货单")
        saleTitle.add("销售单")

        val saleDesc = mutableListOf<String>()
        saleDesc.add("销售商品退货退款")
        saleDesc.add("查看历史退货记录")
        saleDesc.add("查看历史销售记录")

        // If activity is null, for example when the fragment is detached, no adapter is set and
        // all three grids stay empty.
        activity?.let {
            // The fifth argument is the section number passed to the adapter: 0 here, 1 for
            // purchase, 2 for sales.
            stockRecycler.adapter = StockHomeMenuAdapter(it, stockImages, stockTitle, stockDesc, 0) {
                    position ->
                when (position) {
                    0 -> {
                        // Search opens unless the user's experience equals 1. It also opens when
                        // getUser() returns null, because null != 1 is true. When experience is 1,
                        // showExperienceLimit runs instead, and context!! throws if the fragment
                        // has no context.
                        if (getUser()?.experience != 1) {
                            it.startActivity<StockSearchActivity>()
                        } else {
                            context!!.showExperienceLimit()
                        }
                    }
                    1 -> it.startActivity<StockWarningActivity>()
                    2 -> it.startActivity<StockInventoryActivity>()
                    3 -> it.startActivity<StockInventoryHistoryActivity>()
                }
            }

            purchaseRecycler.adapter = StockHomeMenuAdapter(it, purchaseImages, purchaseTitle, purchaseDesc, 1) { position ->
                when (position) {
                    0 -> it.startActivity<PurchaseActivity>()
                    1 -> it.startActivity<PurchaseOrderActivity>()
                    2 -> it.startActivity<PurchaseReturnActivity>()
                    3 -> it.startActivity<PurchaseReturnOrderActivity>()
                }
            }

            saleRecycler.adapter = StockHomeMenuAdapter(it, saleImages, saleTitle, saleDesc, 2) { position ->
                when (position) {
                    0 -> it.startActivity<SalesReturnActivity>()
                    1 -> it.startActivity<SalesReturnOrderActivity>()
                    2 -> it.startActivity<SalesOrderActivity>()
                }
            }
        }
    }

    override fun reload() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
