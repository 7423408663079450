/*
 * Shows the lines of one stock-count record. initData reads the order code from the intent, builds
 * three tabs and their adapters, then asks the presenter to load the lines. The presenter answers
 * through showHistory or showHistoryError. showHistory fills the header from the first line and
 * splits the lines into surplus and loss lists. Choosing a tab swaps which adapter the one
 * RecyclerView shows.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.flyco.tablayout.CommonTabLayout
import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.stock.InventoryHisDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.stock.stock.adapter.InventoryHisAdapter
import app.inventory.mvp.InventoryHistoryView
import app.inventory.presenter.InventoryHistoryPresenter
import res.ViewIds
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * 库存-盘点历史详情
 */
class StockInventoryHisDetailActivity : BaseActivity<InventoryHistoryPresenter>(), InventoryHistoryView {
    /**
     * These three adapters are assigned only in initTabLayout, so reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mDetailAdapter: InventoryHisAdapter
    private lateinit var mSurplusAdapter: InventoryHisAdapter
    private lateinit var mLossAdapter: InventoryHisAdapter

    /**
     * Stays null when the intent lacks the extra; loadDetail then sends "-1" instead.
     */
    private var orderCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_inventory_his_detail
    }

    override fun createPresenter(): InventoryHistoryPresenter {
        return InventoryHistoryPresenter(this)
    }

    override fun initData(bundle: Bundle?) {
        titleView?.text = getString(R.string.inventory_his_detail)
        orderCode = intent.getStringExtra("inventory_order_code")
        // initTabLayout must run before loadDetail, so the adapters exist by the time showHistory
        // reaches bindAdapters.
        initTabLayout()
        loadDetail()
    }

    override fun initToolbar() {
        super.initToolbar()
        val imageView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, imageView?.menu)
        val homeView: ImageView? = imageView?.findViewById(R.id.right_image_view)
        homeView?.setImageResource(R.mipmap.title_home)
        // Opens FlutterBridgeActivity with ACTION_RUN set on the intent.
        homeView?.clickWithTrigger {
            // 回到首页
            val intent = Intent(this@StockInventoryHisDetailActivity, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            startActivity(intent)
        }
    }

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View {
        return findViewById<LinearLayout>(ViewIds.contentLayout)
    }

    override fun showHistory(list: List<InventoryHisDetail?>?) {
        // Success is shown first. A null or empty list then replaces it with the convertor state
        // for code 0.
        loadService?.showSuccess()
        if (list.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            // The header is taken from the first line only. If that entry is null, bindHeader sets
            // the texts to null or "".
            bindHeader(list[0])
            bindAdapters(list)
        }
    }

    override fun showHistoryError(s: String?, i: Int) {
        // The error code from the presenter goes straight to the convertor, and the message is not
        // shown.
        loadService?.showWithConvertor(i)
    }

    fun bindAdapters(list: List<InventoryHisDetail?>) {
        val surplusAdapterData = mutableListOf<InventoryHisDetail?>()
        list.forEach {
            // A null quantity counts as 0. For example, preQty 10 and afterQty 12 gives 2, which
            // is a surplus. afterQty 8 gives -2, which is a loss. Equal values, or a null entry,
            // land only in the full list.
            if ((it?.afterQty ?: 0) - (it?.preQty ?: 0) > 0) {
                surplusAdapterData.add(it)
            }
        }
        val lossAdapterData = mutableListOf<InventoryHisDetail?>()
        list.forEach {
            if ((it?.afterQty ?: 0) - (it?.preQty ?: 0) < 0) {
                lossAdapterData.add(it)
            }
        }
        // Each load puts the full-list adapter back on the RecyclerView.
        find<RecyclerView>(ViewIds.historyRecyclerView).apply {
            adapter = mDetailAdapter
        }
        // Each adapter gets its own list, so switching tabs needs no new filtering.
        mDetailAdapter.setData(list)
        mSurplusAdapter.setData(surplusAdapterData)
        mLossAdapter.setData(lossAdapterData)
    }

    fun loadDetail() {
        presenter?.getInventoryHisDetail(orderCode ?: "-1")
    }

    fun initTabLayout() {
        val tabList = arrayListOf<CustomTabEntity>()
        tabList.add(TabEntity("全部商品", 0, 0))
        tabList.add(TabEntity("盘盈商品", 0, 0))
        tabList.add(TabEntity("盘亏商品", 0, 0))
        find<CommonTabLayout>(ViewIds.tabLayout)
            .setTabData(tabList)
        find<CommonTabLayout>(ViewIds.tabLayout)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {
                }

                override fun onTabSelect(position: Int) {
                    // Tab 0 always hides the empty layout, whatever the full list holds.
                    if (position == 0) {
                        find<RecyclerView>(ViewIds.historyRecyclerView).apply {
                            adapter = mDetailAdapter
                        }
                        find<View>(ViewIds.emptyLayout).visibility= View.GONE
                    } else if (position ==1 ){
                        find<RecyclerView>(ViewIds.historyRecyclerView).apply {
                            adapter = mSurplusAdapter
                        }
                        // The empty layout shows when the surplus adapter's list is null or empty.
                        // The loss tab below checks its own list the same way.
                        find<View>(ViewIds.emptyLayout).visibility=if (mSurplusAdapter.list.isNullOrEmpty()) View.VISIBLE else View.GONE
                    }else if (position == 2){
                        find<RecyclerView>(ViewIds.historyRecyclerView).apply {
                            adapter = mLossAdapter
                        }
                        find<View>(ViewIds.emptyLayout).visibility=if (mLossAdapter.list.isNullOrEmpty()) View.VISIBLE else View.GONE
                    }
                }
            })
        // The layout manager is set once here and shared by all three adapters as they are swapped
        // in.
        find<RecyclerView>(ViewIds.historyRecyclerView).layoutManager = LinearLayoutManager(this)
        mDetailAdapter = InventoryHisAdapter(this)
        mSurplusAdapter = InventoryHisAdapter(this)
        mLossAdapter = InventoryHisAdapter(this)
    }

    fun bindHeader(item: InventoryHisDetail?) {
        find<TextView>(ViewIds.storeNameText).text = item?.storeName
        // Only createTime falls back to an empty string. The other fields are assigned as they
        // come, null included.
        find<TextView>(ViewIds.createTimeText).text = item?.createTime ?: ""
        find<TextView>(ViewIds.createUserText).text = item?.createUserName
        find<TextView>(ViewIds.billCodeText).text = item?.billCode
        find<TextView>(ViewIds.remarksText).text = item?.remarks
    }

    /**
     * The view type comes from the caller's type argument, and findViewById makes no check of it
     * here.
     */
    private fun <T : View> find(id: Int): T = findViewById(id)
}
