/*
 * Lets the user choose a parent category from a tree. initData loads sub-categories through the
 * presenter with an empty parameter map. showCategories assigns tree levels and puts a fixed
 * "顶级分类" entry at the top before handing the list to the adapter. Tapping a row returns it as the
 * "add_custom_category_parent" extra with RESULT_OK and closes the screen.
 */
package com.melbebex.android.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import app.goods.presenter.CategoryListPresenter
import app.goods.mvp.CategoryListView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.home.adapter.SelectParentCategoryAdapter
import kotlinx.android.synthetic.main.activity_select_parent_category.*

class SelectParentCategoryActivity : BaseActivity<CategoryListPresenter>(), CategoryListView {

    private lateinit var mSelectAdapter: SelectParentCategoryAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_select_parent_category
    }

    override fun initData(arguments: Bundle?) {
        titleView?.text = getString(R.string.select_parent_category)
        initRecyclerView()
        presenter?.loadSubCategories(linkedMapOf())
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {
    }

    override fun createPresenter(): CategoryListPresenter {
        return CategoryListPresenter(this)
    }

    // Nesting depth for assignLevels. It starts at -1 so the first call gives top-level items 0,
    // and each call restores it on exit.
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

    override fun showCategories(list: List<CategoryBean?>?) {
        // 列表首项固定为“顶级分类”
        if (list.isNullOrEmpty()) {
            mSelectAdapter.updateData(mutableListOf<CategoryBean?>().apply {
                add(0, CategoryBean(goodsCategoryName = "顶级分类"))
            }, true)
        } else {
            // Levels are assigned before the fixed entry is inserted. Real top-level categories
            // get 0, the same as the inserted entry, and nested ones get 1, 2 and so on.
            assignLevels(list)
            (list as MutableList<CategoryBean?>).add(0, CategoryBean(goodsCategoryName = "顶级分类", level = 0))
            mSelectAdapter.updateData(list, true)
        }

    }

    // Errors only show a toast when a message is present. Unlike the other pickers, this screen
    // does not change the load state here.
    override fun showCategoryListError(message: String?, code: Int) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initRecyclerView() {
        rvSelectParent.layoutManager = LinearLayoutManager(this)
        mSelectAdapter = SelectParentCategoryAdapter(this, mutableListOf()) { category ->
            setResult(Activity.RESULT_OK, Intent().putExtra("add_custom_category_parent", category))
            finish()
        }
        rvSelectParent.adapter = mSelectAdapter
    }

}
