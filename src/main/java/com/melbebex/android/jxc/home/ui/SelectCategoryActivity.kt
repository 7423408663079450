/*
 * Shows a category tree for the user to pick one entry. initData sets the title, builds the list
 * and asks the presenter for categories with an empty parameter map. The presenter answers through
 * showCategorySelection or showCategoryListError. On success, each bean's level is set from its
 * depth in the tree before the adapter gets the list. Tapping an item returns it as the "category"
 * extra with RESULT_OK and closes the screen.
 */
package com.melbebex.android.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import app.goods.presenter.CategoryPresenter
import app.goods.mvp.CategorySelectView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.home.adapter.CategoryListAdapter
import kotlinx.android.synthetic.main.activity_select_category.*

/**
 * describe:  选择商品分类
 */

class SelectCategoryActivity : BaseActivity<CategoryPresenter>(), CategorySelectView {

    /**
     * 分类列表适配器
     */
    private lateinit var mCategoryAdapter: CategoryListAdapter




    override fun getLayoutId(): Int {
        return R.layout.activity_select_category
    }

    override fun initData(arguments: Bundle?) {
        titleView?.text = getString(R.string.please_select_goods_category)
        initRecyclerView()
        presenter?.loadCategories(linkedMapOf())
    }

    // Nesting depth during assignLevels. It starts at -1, so the first call raises it to 0 for
    // top-level items. Each call undoes its own increment on exit, leaving it at -1 after a full
    // walk.
    private var depth = -1

    /**
     * 递归设置各级分类的层级
     */
    private fun assignLevels(items: List<CategoryBean?>) {
        depth++
        items.forEach { 
            it?.level = depth
            val children = it?.children
            if (!children.isNullOrEmpty()) {
                assignLevels(children)
            }
        }
        depth--
    }

    override fun showCategorySelection(list: List<CategoryBean?>?) {
        loadService?.showSuccess()
        if (list.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            // Levels are written into the beans before the adapter receives them. For example, A
            // with child B, B with child C, and a sibling D give A=0, B=1, C=2, D=0.
            assignLevels(list)
            mCategoryAdapter.updateItems(list)
        }
    }

    override fun showCategoryListError(message: String?, code: Int) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        loadService?.showWithConvertor(code)
    }

    private fun initRecyclerView() {
        rvItems.layoutManager = LinearLayoutManager(this)
        mCategoryAdapter = CategoryListAdapter(this) { category ->
            setResult(Activity.RESULT_OK, Intent().putExtra("category", category))
            finish()
        }
        rvItems.adapter = mCategoryAdapter
    }

    override fun getLoadSirView(): View? {
        return rvItems
    }

    override fun onRetry2() {

    }

    override fun createPresenter(): CategoryPresenter {
        return CategoryPresenter(this)
    }

}
