/*
 * Lets the user pick a parent for a new custom category and returns it under
 * "add_custom_category_parent". The loaded tree gets depth levels through setLevels and the
 * recursive categoryLevel counter. A top-level entry is then put first, so the top of the tree is
 * always a choice, even when nothing was loaded. Errors only raise a toast, and no view state
 * changes.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.module.home.goods.presenter.SelectParentCategoryPresenter
import app.core.module.home.goods.view.SelectParentCategoryView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.home.adapter.SelectParentCategoryAdapter
import kotlinx.android.synthetic.main.activity_select_parent_category.*

class SelectParentCategoryActivity : BaseActivity<SelectParentCategoryPresenter>(), SelectParentCategoryView {

    private lateinit var mSelectAdapter: SelectParentCategoryAdapter
    // Depth counter for setLevels. It is -1 between calls so that roots become level 0.
    private var categoryLevel = -1

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        select_recycler.layoutManager = linearLayoutManager
        // The adapter starts empty. A tap sends the chosen category back with RESULT_OK and closes
        // the screen.
        mSelectAdapter = SelectParentCategoryAdapter(this, mutableListOf(), onItemClickListener = { data ->
            setResult(Activity.RESULT_OK, Intent().putExtra("add_custom_category_parent", data))
            finish()
        })
        select_recycler.adapter = mSelectAdapter
    }

    override fun getLayoutId() = R.layout.activity_select_parent_category

    override fun initListeners() {}

    override fun getRecyclerView(): View? = null

    override fun initView(savedInstanceState: Bundle?) {
        title_text_view?.text = getString(R.string.select_parent_category)
        initRecyclerView()
        mPresenter?.loadCategories(mutableMapOf<String, Any>())
    }

    override fun showCategories(categories: List<CategoryBean?>?) {
        if (categories.isNullOrEmpty()) {
            // With no categories loaded, the list holds only the top-level entry, and its level is
            // left at the CategoryBean default.
            val list: MutableList<CategoryBean?> = mutableListOf<CategoryBean?>()
            list.add(0, CategoryBean(name = "顶级分类"))
            mSelectAdapter.updateData(list, isAddTopCategory = true)
        } else {
            // Levels are set before the insert, so the top-level entry is not touched by setLevels
            // and gets level 0 by hand, the same as the roots.
            setLevels(categories)
            // The top-level entry is put in front of the loaded categories
            (categories as MutableList<CategoryBean?>).add(0, CategoryBean(name = "顶级分类", level = 0))
            mSelectAdapter.updateData(categories, isAddTopCategory = true)
        }
    }

    // Assigns each category its depth in the category tree
    private fun setLevels(categories: List<CategoryBean?>) {
        // Example: roots get 0, children 1, grandchildren 2. The counter returns to -1 after the
        // outermost call.
        categoryLevel++
        categories.forEach {
            it?.level = categoryLevel
            if (it?.children != null && it.children.isNotEmpty())
                setLevels(it.children)
        }
        categoryLevel--
    }

    override fun createPresenter() = SelectParentCategoryPresenter(this)

    // Only a toast is shown. The list keeps its current contents.
    override fun showError(message: String?, errorCode: Int) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

}
