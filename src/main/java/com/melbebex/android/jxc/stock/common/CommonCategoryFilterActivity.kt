/*
 * Lets the user pick a product category from either a system category tree or a list of custom
 * categories, shown in two RecyclerViews that a two-tab bar switches between. initData must build
 * the tabs, adapters and LoadSir services before starting the two presenter requests, because the
 * CategoryView callbacks write straight into those lateinit fields. Each list has its own load
 * service, so an error or empty result in one list does not hide the other. Tapping a row in
 * either list returns that CategoryBean under the "category" extra with RESULT_OK and closes the
 * activity.
 */
package com.melbebex.android.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.formatCategoryList
import com.melbebex.android.jxc.stock.common.adapter.CommonCategoryListAdapter
import com.melbebex.android.jxc.stock.common.adapter.CommonCustomCategoryListAdapter
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.EditTextField
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import contract.category.CategoryView
import res.ViewIds
import presenter.category.CategoryPresenter

/**
 * Acts as the CategoryView for CategoryPresenter: fetchCategoryTree answers through
 * showCategoryTree or showCategoryTreeError, and fetchCategories answers through showCategories or
 * showCategoryError.
 */
class CommonCategoryFilterActivity : BaseActivity<CategoryPresenter>(), CategoryView {


    private lateinit var mCategoryAdapter: CommonCategoryListAdapter
    private lateinit var mCustomCategoryAdapter: CommonCustomCategoryListAdapter
    /**
     * Wraps the system category RecyclerView and switches it between content, no-data, no-network
     * and error pages.
     */
    private lateinit var mCateLoadService: LoadService<Any>
    /**
     * Does the same as mCateLoadService for the custom category RecyclerView.
     */
    private lateinit var mCustomCateLoadService: LoadService<Any>
    /**
     * Holds the category passed in under the "category" extra, or null when the launching intent
     * has none.
     */
    private var category:CategoryBean? = null



    /**
     * Failures of the custom category request only change the custom list's page, so the system
     * list stays as it was.
     */
    override fun showCategoryError(message: String?, code: Int) {
        // code 4 means no network
        when (code) {
            // Code 4 shows the no-network page, and any other code falls back to the generic
            // load-error page.
            4 -> mCustomCateLoadService.showCallback(NoNetCallback::class.java)
            else -> mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * Failures of the category tree request only change the system list's page.
     */
    override fun showCategoryTreeError(message: String?, code: Int) {
        // code 4 means no network
        when (code) {
            4 -> mCateLoadService.showCallback(NoNetCallback::class.java)
            else -> mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_common_category_filter

    /**
     * Per-list load states are handled by the two services registered in initLoadService.
     */
    override fun getLoadSirView(): View? = null

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "选择商品类目"

        // The nullable cast yields null when the extra is missing, and throws ClassCastException
        // if the extra holds another type.
        category = intent.getSerializableExtra("category") as CategoryBean?

        initTabsAndLists()
        // Both requests start together, and each one fills only its own list when it returns.
        loadCategories()
        loadCustomCategories()
    }

    override fun onRetry2() {}

    override fun createPresenter(): CategoryPresenter = CategoryPresenter(this)



    /**
     * showSuccess runs first so the content is restored after an earlier error page. An empty or
     * null result then replaces it with the no-data page.
     */
    override fun showCategories(customCategories: List<CategoryBean>?) {

        mCustomCateLoadService.showSuccess()

        if (customCategories.isNullOrEmpty()) {
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
        }else{
            customCategories.formatCategoryList()
            val lists = mutableListOf<CategoryBean?>()
            // A default-constructed CategoryBean is put in front of the results, so 3 returned
            // categories give 4 rows.
            lists.add(CategoryBean())
            lists.addAll(customCategories)
            // isRefresh = true hands the adapter the whole new list instead of adding to the old
            // rows.
            mCustomCategoryAdapter.replaceData(data = lists.filterNotNull().toMutableList(), isRefresh = true)
        }

    }

    /**
     * Follows the same steps as showCategories, but for the system tree list and its load service.
     */
    override fun showCategoryTree(tree: List<CategoryBean>?) {

        mCateLoadService.showSuccess()

        if (tree.isNullOrEmpty()) {
            mCateLoadService.showCallback(NoDataCallback::class.java)
        }else{
            tree.formatCategoryList()
            val data= mutableListOf<CategoryBean?>()
            // As in the custom list, one default CategoryBean leads the rows, so a tree of 5
            // top-level entries gives 6 rows.
            data.add(CategoryBean())
            data.addAll(tree)
            mCategoryAdapter.replaceData(data = data.filterNotNull().toMutableList(), isRefresh = true)
        }

    }

    /**
     * Must run before either request returns, since both show and error callbacks use these
     * lateinit services. Registering a RecyclerView puts the LoadSir container in its place in the
     * layout.
     */
    fun initLoadService() {
        LoadSir.Builder()
                .addCallback(NoDataCallback())
                .addCallback(NoNetCallback())
                .addCallback(LoadErrorCallback())
                .build().run {
                    // The reload listeners passed here are empty lambdas.
                    mCateLoadService = register(findViewById<RecyclerView>(ViewIds.categoryRecycler)) {
                    }
                    mCustomCateLoadService = register(findViewById<RecyclerView>(ViewIds.customCategoryRecycler)) {
                    }
                }
    }


    fun loadCategories() {
        val map = mutableMapOf<String, Any?>()
        // An empty parameter map is passed, so the request carries no filter.
        presenter?.fetchCategoryTree(map)
    }


    fun loadCustomCategories() {
        val map = mutableMapOf<String, Any?>()
        presenter?.fetchCategories(map)
    }


    fun initTabsAndLists() {
        // Called first so the load services exist before the adapters are attached and the
        // requests are sent.
        initLoadService()

        val list = ArrayList<CustomTabEntity>()
        list.add(TabEntity(getString(R.string.system_category), 0, 0))
        list.add(TabEntity(getString(R.string.custom_category), 0, 0))
        // Tab order matters: position 0 is the system category tab and position 1 is the custom
        // category tab, matching the visibility switch below.
        findViewById<CommonTabLayout>(ViewIds.categoryTabLayout).setTabData(list)
        findViewById<CommonTabLayout>(ViewIds.categoryTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // Only one of the two layouts is visible at a time. Any position other than 0
                // shows the custom category layout.
                if (position == 0) {
                    findViewById<LinearLayout>(ViewIds.categoryLayout).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.customCategoryLayout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(ViewIds.categoryLayout).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.customCategoryLayout).visibility = View.VISIBLE
                }

            }
        })

        //设置搜索框样式
        findViewById<EditTextField>(ViewIds.categorySearchEdit).setButtonPadding(5f)
        findViewById<EditTextField>(ViewIds.customCategorySearchEdit).setButtonPadding(5f)

        findViewById<RecyclerView>(ViewIds.categoryRecycler).also {
            it.layoutManager = LinearLayoutManager(this)
            // The tapped CategoryBean goes back under the same "category" key that initData reads,
            // and then the activity finishes, so only one pick is made per launch.
            mCategoryAdapter = CommonCategoryListAdapter(this,itemClick = { category->
                setResult(Activity.RESULT_OK, Intent().putExtra("category",category))
                finish()
            })
            it.adapter =  mCategoryAdapter
        }
        findViewById<RecyclerView>(ViewIds.customCategoryRecycler).also {
            it.layoutManager = LinearLayoutManager(this)
            // Uses the same result contract as the system list, so the caller cannot tell from the
            // extra which tab the choice came from.
            mCustomCategoryAdapter =
                CommonCustomCategoryListAdapter(
                    this,itemClick = { category->
                    setResult(Activity.RESULT_OK,Intent().putExtra("category",category))

                    finish()
                })
            it.adapter = mCustomCategoryAdapter
        }
    }

}
