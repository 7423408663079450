/*
 * Lets the user pick, add, edit or delete a custom goods category. initData sets the title, wires
 * the list and loads categories through the presenter. A successful load passes through
 * assignLevels before replaceData. A delete reloads the list once showCategoryDeleted is called.
 * Tapping an item returns it as the "category" extra with RESULT_OK and finishes. Add and edit
 * both open AddCustomCategoryActivity with request code 6, and an OK result for that code reloads
 * the list.
 */
package com.melbebex.android.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import app.goods.presenter.GoodsCategoryPresenter2
import app.goods.mvp.CategoryPickerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.home.adapter.CustomCategoryListAdapter
import kotlinx.android.synthetic.main.activity_select_custom_category.*
import org.jetbrains.anko.startActivityForResult

/**
 * describe: 选择自定义分类
 */
class SelectCustomCategoryActivity : BaseActivity<GoodsCategoryPresenter2>(), CategoryPickerView {

    private lateinit var mCustomCategoryAdapter: CustomCategoryListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_select_custom_category
    }

    override fun initData(arguments: Bundle?) {
        titleView?.text = getString(R.string.select_custom_category)
        initRecyclerView()
        loadCategories()
    }

    /**
     * Adds two images to the toolbar's right menu. The first shows a help popup about swiping a
     * row left to edit or delete it. The second opens the add screen with request code 6, and its
     * result is handled in onActivityResult.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightIvManagementCategory = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightIvAddCategory = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)?.apply {
            setImageResource(R.mipmap.title_add)
        }
        rightIvManagementCategory?.apply {
            setImageResource(R.mipmap.title_help)
            click {
                showHelpPopup(this@SelectCustomCategoryActivity, this, "帮助说明：【向左滑动】选项可进行编辑/删除操作。")
            }
        }
        rightIvAddCategory?.clickWithTrigger {
            startActivityForResult<AddCustomCategoryActivity>(6)
        }

    }

    override fun createPresenter(): GoodsCategoryPresenter2 {
        return GoodsCategoryPresenter2(this)
    }

    private fun initRecyclerView() {
        rvCustomCategory.layoutManager = LinearLayoutManager(this)
        // The adapter reports which action was taken on a row. ITEM ends the screen with the
        // chosen bean, DELETE passes on only the category id, and EDIT hands the whole bean to the
        // edit screen.
        mCustomCategoryAdapter = CustomCategoryListAdapter(this, mutableListOf()) { category, optionType ->
            when (optionType) {
                CustomCategoryListAdapter.CCClickType.ITEM -> {
                    setResult(Activity.RESULT_OK, Intent().putExtra("category", category))
                    finish()
                }
                CustomCategoryListAdapter.CCClickType.DELETE -> deleteCategory(category?.id)
                CustomCategoryListAdapter.CCClickType.EDIT -> editCategory(category)
            }
        }
        rvCustomCategory.adapter = mCustomCategoryAdapter
    }

    private fun loadCategories() {
        presenter?.loadCategories(linkedMapOf())
    }

    override fun getLoadSirView(): View? {
        return rvCustomCategory
    }

    override fun onRetry2() {
    }

    /**
     *  跳转到添加自定义分类界面进行编辑
     */
    private fun editCategory(category: CategoryBean?) {
        // Uses the same request code as the add button, so both an edited and a newly added
        // category lead to a reload in onActivityResult.
        startActivityForResult<AddCustomCategoryActivity>(6, "custom_category" to category)
    }

    /**
     * 根据编号删除分类
     */
    private fun deleteCategory(goodsCatId: String?) {
        // The id is sent under the key "goodsCatId". A null id is still put into the map, as a
        // null value.
        val params = mutableMapOf<String, String?>()
        params["goodsCatId"] = goodsCatId
        presenter?.deleteCategory(params)
    }

    override fun showDeleteCategoryError(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, or an add or edit that did not return RESULT_OK, leave
        // the list unchanged.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            loadCategories()
        }
    }

    override fun showCategoryChoices(list: List<CategoryBean?>?) {
        loadService?.showSuccess()
        if (list.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            // Top-level items get level 0 and each nested level one more. A parent with a child
            // that has its own child gives 0, 1 and 2.
            assignLevels(list)
            mCustomCategoryAdapter.replaceData(list, true)
        }
    }

    override fun showCategoryDeleted() {
        Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
        // The list is reloaded from the presenter rather than having the row removed locally, so
        // it matches what the presenter returns after the delete.
        loadCategories()
    }

    override fun showCategoryListError(message: String?, code: Int) {
        loadService?.showWithConvertor(code)
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Nesting depth for assignLevels. It starts at -1 so top-level items get 0, and each call
     * decrements on exit. This leaves it at -1 after a full walk, so each reload starts from the
     * same value.
     */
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
}
