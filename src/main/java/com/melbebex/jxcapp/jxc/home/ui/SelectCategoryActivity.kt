/*
 * Shows the goods category tree as a list and hands the tapped category back to the screen that
 * opened it. initView sets the title, builds the list, then asks the presenter for categories with
 * an empty parameter map. The presenter answers through showCategories or showError. Before the
 * adapter gets the list, setLevels walks the tree and stamps each node with its depth, using the
 * categoryLevel counter as shared recursion state.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.module.home.goods.presenter.SelectCategoryPresenter
import app.core.module.home.goods.view.SelectCategoryView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.home.adapter.CategoryListAdapter
import kotlinx.android.synthetic.main.activity_select_category.*

class SelectCategoryActivity : BaseActivity<SelectCategoryPresenter>(), SelectCategoryView {

    private lateinit var mCategoryAdapter: CategoryListAdapter
    // Depth counter for setLevels. It starts at -1 so the first increment gives root categories
    // level 0, and each finished call brings it back to -1.
    private var categoryLevel: Int = -1

    override fun getRecyclerView(): View? = category_recycler

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        category_recycler.layoutManager = linearLayoutManager
        // A tap ends the screen with RESULT_OK and the chosen category under the "category" extra.
        mCategoryAdapter = CategoryListAdapter(this, onItemClickListener = { category ->
            setResult(Activity.RESULT_OK, Intent().putExtra("category", category))
            finish()
        })
        category_recycler.adapter = mCategoryAdapter
    }

    override fun getLayoutId() = R.layout.activity_select_category

    override fun initListeners() {}

    override fun initView(savedInstanceState: Bundle?) {
        title_text_view?.text = getString(R.string.please_select_goods_category)
        initRecyclerView()
        // The results arrive later in showCategories or showError.
        mPresenter?.loadCategories(mutableMapOf<String, Any>())
    }

    override fun showError(message: String?, errorCode: Int) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        multiStateView?.showWithConvertor(errorCode)
    }

    override fun showCategories(categories: List<CategoryBean>?) {
        // The success state is shown first. A null or empty list then replaces it with the state
        // for code 0, and the adapter keeps whatever it showed before.
        multiStateView?.showSuccess()
        if (categories.isNullOrEmpty()) {
            multiStateView?.showWithConvertor(0)
        } else {
            // Levels are set before the update because the adapter is given these same objects.
            setLevels(categories)
            mCategoryAdapter.updateCategories(categories)
        }
    }

    // Assigns each category its depth in the category tree
    private fun setLevels(categories: List<CategoryBean>) {
        // Example: roots get 0, their children 1, grandchildren 2. Each return drops the counter
        // by one, so a later load starts again from 0.
        categoryLevel++
        categories.forEach {
            it?.level = categoryLevel
            if (it?.children != null && it.children.isNotEmpty())
                setLevels(it.children)
        }
        categoryLevel--
    }

    override fun createPresenter() = SelectCategoryPresenter(this)

}
