/*
 * Lets the user pick a product category from one of two tabs, system or custom, each with its own
 * recycler, adapter and LoadSir service. init builds the views first and then asks the presenter
 * for both lists. The presenter answers through showCategories, showCustomCategories or the
 * matching error method. Those methods switch the tab's load state and fill its adapter. Tapping a
 * row in either tab returns that CategoryBean under the "category" extra with RESULT_OK and closes
 * the screen.
 */
package com.melbebex.jxcapp.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.prepareCategoryList
import com.melbebex.jxcapp.jxc.stock.common.adapter.CommonCategoryListAdapter
import com.melbebex.jxcapp.jxc.stock.common.adapter.CommonCustomCategoryListAdapter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

import app.inventory.core.module.stock.common.contract.CommonCategoryView
import app.inventory.core.module.stock.common.presenter.CommonCategoryPresenter

import kotlinx.android.synthetic.main.activity_common_category_filter.*

class CommonCategoryFilterActivity : BaseActivity<CommonCategoryPresenter>(), CommonCategoryView {

    // These four lateinit fields are only assigned in setupViews and initLoadSir. A presenter
    // callback that arrives before that would throw UninitializedPropertyAccessException.
    lateinit var mCategoryAdapter: CommonCategoryListAdapter
    lateinit var mCustomCategoryAdapter: CommonCustomCategoryListAdapter
    lateinit var mCateLoadService: LoadService<Any>
    lateinit var mCustomCateLoadService: LoadService<Any>

    override fun initData() {
    }

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "选择商品类目"
        val category = intent.getSerializableExtra("category") as CategoryBean?
        setupViews()
        // These run after setupViews because the presenter callbacks write to the adapters and
        // load services it creates.
        loadCategories()
        loadCustomCategories()
    }

    fun loadCategories() {
        val queryMap = linkedMapOf<String, Any>().apply {
        }
        // Because of the safe call, no request is sent when getPresenter() returns null.
        getPresenter()?.getCategories(queryMap)
    }

    fun loadCustomCategories() {
        val queryMap = linkedMapOf<String, Any>().apply {
        }
        getPresenter()?.getCustomCategories(queryMap)
    }

    fun setupViews() {
        initLoadSir()
        val tabList = arrayListOf<CustomTabEntity>().apply {
            add(TabEntity(getString(R.string.system_category), 0, 0))
            add(TabEntity(getString(R.string.custom_category), 0, 0))
        }
        right_menu_tab_layout.setTabData(tabList)
        // Position 0 shows only the system layout and any other position shows only the custom
        // one. Reselecting a tab changes nothing.
        right_menu_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    category_layout.visibility = View.VISIBLE
                    custom_category_layout.visibility = View.GONE
                } else {
                    category_layout.visibility = View.GONE
                    custom_category_layout.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        search_cate_edit.setButtonPadding(5f)
        search_custom_cate_edit.setButtonPadding(5f)
        category_recycler.layoutManager = LinearLayoutManager(this)
        // Both adapters return their result under the same "category" key, so the caller reads one
        // extra whichever tab was used.
        mCategoryAdapter = CommonCategoryListAdapter(this) {
            setResult(Activity.RESULT_OK, Intent().putExtra("category", it))
            finish()
        }
        category_recycler.adapter = mCategoryAdapter
        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        mCustomCategoryAdapter = CommonCustomCategoryListAdapter(this) {
            setResult(Activity.RESULT_OK, Intent().putExtra("category", it))
            finish()
        }
        custom_category_recycler.adapter = mCustomCategoryAdapter

    }

    fun initLoadSir() {
        // Each callback must be added here before showCallback can switch to it. Each recycler
        // gets its own service, so the two tabs show their loading states independently.
        val loadSir = LoadSir.Builder()
                .addCallback(NoDataCallback())
                .addCallback(NoNetCallback())
                .addCallback(LoadErrorCallback())
                .build()
        // The reload lambdas are empty, so tapping a state page does not retry the request.
        mCateLoadService = loadSir.register(category_recycler) {

        }
        mCustomCateLoadService = loadSir.register(custom_category_recycler) {

        }
    }

    override fun showCategoryError(msg: String, code: Int) {
        // msg is ignored and only code picks the page: code 4 shows the no-network page, while any
        // other code, such as 500, shows the load-error page.
        if (code == 4) {
            mCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun showCustomCategories(categories: List<CategoryBean>?) {
        // showSuccess runs first and is then replaced by the no-data page when the list is null or
        // empty, so the recycler is shown only when there are rows.
        mCustomCateLoadService.showSuccess()
        if (categories.isNullOrEmpty()) {
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            // prepareCategoryList works on the incoming list only. The blank level-0 entry is
            // added afterwards at index 0, so three loaded categories become four adapter rows.
            prepareCategoryList(categories)
            // a blank entry goes ahead of the loaded categories
            val newList = arrayListOf<CategoryBean>().apply {
                add(CategoryBean(level = 0))
                addAll(categories)
            }
            // The custom adapter is filled through setData, whereas the system adapter below uses
            // updateData; both receive true.
            mCustomCategoryAdapter.setData(newList, true)
        }
    }

    override fun showCategories(categories: List<CategoryBean>?) {
        mCateLoadService.showSuccess()
        if (categories.isNullOrEmpty()) {
            mCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            prepareCategoryList(categories)
            // a blank entry goes ahead of the loaded categories
            val newList = arrayListOf<CategoryBean>().apply {
                add(CategoryBean(level = 0))
                addAll(categories)
            }
            mCategoryAdapter.updateData(newList, true)
        }
    }

    // This mirrors showCategoryError for the custom tab: code 4 shows the no-network page, and any
    // other code shows the load-error page.
    override fun showCustomCategoryError(msg: String, code: Int) {
        if (code == 4) {
            mCustomCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun getLayoutId() = R.layout.activity_common_category_filter

    override fun createPresenter() = CommonCategoryPresenter(this)

    // This returns null, and loading states here come from the two LoadServices registered on the
    // recyclers.
    override fun getLoadTargetView(): View? = null

}
