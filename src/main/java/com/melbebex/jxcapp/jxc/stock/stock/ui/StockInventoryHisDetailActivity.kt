/*
 * Shows one stocktake history record: it reads an order code from the launching intent, asks the
 * presenter for the record's detail lines, and fills a header and a three-tab list. initData sets
 * the title, builds the tabs and creates the three adapters, and only then starts loading. When
 * the result arrives in showDetails, the header is taken from the first line and all lines go to
 * populateAdapters. That method sorts the lines into surplus and loss sets by comparing pre- and
 * post-count quantities. Selecting a tab only swaps which pre-filled adapter the single
 * RecyclerView shows and toggles the no-data view.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.shared.core.ViewIds
import app.shared.core.module.stock.history.adapter.InventoryHisDetailAdapter
import app.shared.core.module.stock.history.presenter.InventoryHisDetailPresenter
import app.shared.core.module.stock.history.view.InventoryHisDetailView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.FlutterBridgeActivity
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.stock.InventoryHisDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class StockInventoryHisDetailActivity : BaseActivity<InventoryHisDetailPresenter>(), InventoryHisDetailView {

    /**
     * Stays null when the intent has no matching extra; loadData then sends "-1" in its place.
     */
    private var orderCode : String? = null // 盘点单编号

    private lateinit var mDetailAdapter : InventoryHisDetailAdapter // 全部商品适配器
    private lateinit var mSurplusAdapter : InventoryHisDetailAdapter // 盈余商品适配器
    private lateinit var mLossAdapter : InventoryHisDetailAdapter // 盘亏商品适配器

    override fun getLayoutId(): Int {
        return R.layout.activity_inventory_his_detail
    }

    override fun initData(savedInstanceState: Bundle?) {

        mTitleTextView?.text = getString(R.string.inventory_his_detail)

        // This key must match the one the launching screen uses, or the code stays null.
        orderCode = intent.getStringExtra("inventory_order_code")

        // Must run before loadData, because the adapters are lateinit and populateAdapters would
        // throw if a result arrived before they were created.
        initTabsAndRecycler()

        loadData()
    }

    override fun setupListeners() {
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        mPresenter?.loadDetail(orderCode ?: "-1")
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val actionMenuView = mTitleBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        // The menu is inflated into the title bar's action menu view first so that the right image
        // view can then be found by id inside it.
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, actionMenuView?.menu)
        val menuItem = actionMenuView?.findViewById<ImageView>(R.id.right_image_view)
        menuItem?.setImageResource(R.mipmap.title_home)
        menuItem?.clickWithTrigger {
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            startActivity(intent)
        }
    }

    override fun getContentView(): View {
        return findViewById<LinearLayout>(ViewIds.content_layout)
    }

    override fun createPresenter(): InventoryHisDetailPresenter {
        return InventoryHisDetailPresenter(this)
    }

    override fun showStatus(msg: String, status: Int) {
        // The message is ignored; only the status code picks the load-service state.
        mLoadService?.showWithConvertor(status)
    }

    /**
     * 初始化Tab，Recyclerview
     */
    private fun initTabsAndRecycler() {
        val data = ArrayList<CustomTabEntity>()
        data.run {
            add(TabEntity("全部商品", 0, 0))
            add(TabEntity("盘盈商品", 0, 0))
            add(TabEntity("盘亏商品", 0, 0))
        }
        // The order added here fixes tab positions 0, 1 and 2 as handled in onTabSelect.
        findViewById<CommonTabLayout>(ViewIds.tab_layout).setTabData(data)
        findViewById<CommonTabLayout>(ViewIds.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        // 全部商品
                        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mDetailAdapter
                        // The full-list tab hides the empty view unconditionally; an empty overall
                        // result is reported instead by showWithConvertor(0) in showDetails.
                        findViewById<View>(ViewIds.no_data_layout).visibility = View.GONE
                    }
                    1 -> {
                        // 盘盈商品
                        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mSurplusAdapter
                        // For example, if every line has equal pre- and post-count quantities, the
                        // surplus list is empty and the no-data view is shown.
                        findViewById<View>(ViewIds.no_data_layout).visibility = if (mSurplusAdapter.getItems().isNullOrEmpty()) View.VISIBLE else View.GONE
                    }
                    2 -> {
                        // 盘亏商品
                        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mLossAdapter
                        findViewById<View>(ViewIds.no_data_layout).visibility = if (mLossAdapter.getItems().isNullOrEmpty()) View.VISIBLE else View.GONE
                    }
                }
            }
        })

        // The layout manager is set once; the three adapters share this RecyclerView by being
        // swapped in.
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
        mDetailAdapter = InventoryHisDetailAdapter(this)
        mSurplusAdapter = InventoryHisDetailAdapter(this)
        mLossAdapter = InventoryHisDetailAdapter(this)
    }

    override fun showDetails(items: MutableList<InventoryHisDetail>?) {
        // Success is shown first and then replaced by state 0 when the result is null or empty.
        mLoadService?.showSuccess()
        if (items.isNullOrEmpty()) {
            mLoadService?.showWithConvertor(0)
        }else {
            // Order-level header fields are read from the first line only.
            items[0].let {
                // 展示顶部view数据
                bindHeader(it)
            }
            populateAdapters(items)
        }
    }

    /**
     * 填充页面顶部的盘点信息
     */
    private fun bindHeader(data: InventoryHisDetail?){
        findViewById<TextView>(ViewIds.store_name).text = data?.storeName
        findViewById<TextView>(ViewIds.inventory_time).text = data?.createTime ?: ""
        findViewById<TextView>(ViewIds.inventory_person).text = data?.createUserName
        findViewById<TextView>(ViewIds.inventory_order_num).text = data?.billCode
        findViewById<TextView>(ViewIds.remarks_text).text = data?.remarks
    }

    /**
     * 按盘点前后数量拆分盘盈、盘亏商品并填充各适配器
     */
    fun populateAdapters(items: MutableList<InventoryHisDetail>) {
        val surplusItems = ArrayList<InventoryHisDetail>()
        items.forEach {
            // A null line or quantity counts as 0. For example, preQty 5 and afterQty 8 gives +3,
            // so the line is surplus; preQty 5 and afterQty null gives -5, so it goes to loss.
            // Lines with equal quantities appear only in the full list.
            if ((it?.afterQty ?: 0) - (it?.preQty ?: 0) > 0){
                surplusItems.add(it)
            }
        }

        val lossItems = ArrayList<InventoryHisDetail>()
        items.forEach {
            if ((it?.afterQty ?: 0) - (it?.preQty ?: 0) < 0){
                lossItems.add(it)
            }
        }

        // After each load the full list is shown, whichever tab is currently selected.
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mDetailAdapter
        mDetailAdapter.setItems(items)
        mSurplusAdapter.setItems(surplusItems)
        mLossAdapter.setItems(lossItems)
    }
}
