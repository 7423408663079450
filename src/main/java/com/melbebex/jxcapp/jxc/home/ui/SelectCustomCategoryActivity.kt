/*
 * Lists the user's own goods categories, where a tap returns one and swipe actions edit or delete
 * one. The title bar has a help icon and an add icon. Both adding and editing open
 * AddCustomCategoryActivity with request code 6, and a RESULT_OK coming back reloads the list. A
 * delete goes through the presenter, and onDeleteSuccess reloads too, so every change is followed
 * by a fresh call to loadCategories. As in the other selectors, setLevels stamps tree depths
 * through the shared categoryLevel counter before the adapter gets the data.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.module.home.goods.presenter.SelectCustomCategoryPresenter
import app.core.module.home.goods.view.SelectCustomCategoryView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpPopup
import com.melbebex.jxcapp.jxc.home.adapter.CustomCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.adapter.CustomCategoryListAdapter.CCClickType
import kotlinx.android.synthetic.main.activity_select_custom_category.*
import org.jetbrains.anko.startActivityForResult

class SelectCustomCategoryActivity : BaseActivity<SelectCustomCategoryPresenter>(), SelectCustomCategoryView {

    private lateinit var mCustomCategoryAdapter: CustomCategoryListAdapter
    /**
     * Depth counter for setLevels. It is -1 between calls so that root categories become level 0.
     */
    private var categoryLevel: Int = -1

    /**
     * Sends the id under "goodsCatId". A null id is put into the map as is. The presenter answers
     * through onDeleteSuccess or showError.
     */
    private fun deleteCategory(categoryId: String?) {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["goodsCatId"] = categoryId
        mPresenter?.deleteCategory(params)
    }

    /**
     * Runs after the base title bar setup and fills its right-hand menu view with a two-image
     * menu. Each inflated view is null-checked, so a missing view just leaves that icon without an
     * action.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuImage = title_bar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuImage?.menu)
        val imageIcon1 = rightMenuImage?.findViewById<ImageView>(R.id.right_image_view1)
        val imageIcon2 = rightMenuImage?.findViewById<ImageView>(R.id.right_image_view2)
        imageIcon2?.setImageResource(R.mipmap.title_add)
        imageIcon1?.setImageResource(R.mipmap.title_help)
        // Opens a help popup anchored on the help icon, with a fixed text about swiping an item to
        // edit or delete it.
        imageIcon1?.click {
            showHelpPopup(this, imageIcon1, "帮助说明：【向左滑动】选项可进行编辑/删除操作。")
        }
        // Request code 6: adding or editing a custom category
        imageIcon2?.clickWithTrigger {
            startActivityForResult<AddCustomCategoryActivity>(6)
        }
    }

    override fun getLayoutId() = R.layout.activity_select_custom_category

    override fun initListeners() {}

    override fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getRecyclerView(): View? = custom_category_recycler

    private fun loadCustomCategories() {
        mPresenter?.loadCategories(mutableMapOf<String, Any>())
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        custom_category_recycler.layoutManager = linearLayoutManager
        // The adapter starts empty and reports each tap with a click type. ITEM returns the
        // category, DELETE and EDIT act on it and keep the screen open.
        mCustomCategoryAdapter = CustomCategoryListAdapter(this, mutableListOf()) { category, ccClickType ->
            when (ccClickType) {
                CCClickType.ITEM -> {
                    setResult(Activity.RESULT_OK, Intent().putExtra("category", category))
                    finish()
                }
                CCClickType.DELETE -> {
                    // category?.id yields null when the adapter passes a null category.
                    deleteCategory(category?.id)
                }
                CCClickType.EDIT -> {
                    openEditPage(category)
                }
            }
        }
        custom_category_recycler.adapter = mCustomCategoryAdapter
    }

    /**
     * Editing uses the same request code as adding and passes the category under
     * "custom_category", so both paths trigger a reload in onActivityResult.
     */
    private fun openEditPage(category: CategoryBean?) = startActivityForResult<AddCustomCategoryActivity>(6,
            "custom_category" to category)

    override fun initView(savedInstanceState: Bundle?) {
        title_text_view?.text = getString(R.string.select_custom_category)
        initRecyclerView()
        loadCustomCategories()
    }

    override fun showCategories(categories: List<CategoryBean?>?) {
        multiStateView?.showSuccess()
        // Null or empty input shows the state for code 0 and leaves the adapter's old items in
        // place.
        if (categories.isNullOrEmpty()) {
            multiStateView?.showWithConvertor(0)
        } else {
            setLevels(categories)
            // isCustomCategory = true is what this screen passes to the adapter.
            mCustomCategoryAdapter.updateCategories(categories, isCustomCategory = true)
        }
    }

    override fun showError(message: String?, errorCode: Int) {
        // The error state is set before the toast, the reverse of the order in
        // SelectCategoryActivity.
        multiStateView?.showWithConvertor(errorCode)
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for request code 6 reloads. A cancelled add or edit keeps the current
        // list.
        if (requestCode == 6 && resultCode == Activity.RESULT_OK) {
            loadCustomCategories()
        }
    }

    // Assigns each category its depth in the category tree
    private fun setLevels(categories: List<CategoryBean?>) {
        // Example: roots get 0, children 1, grandchildren 2. Each level is undone on return.
        categoryLevel++
        categories.forEach {
            it?.level = categoryLevel
            if (it?.children != null && it.children.isNotEmpty())
                setLevels(it.children)
        }
        categoryLevel--
    }

    override fun onDeleteSuccess() {
        Toast.makeText(this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show()
        // Reloads so the deleted item leaves the list. The adapter does not remove it locally.
        loadCustomCategories()
    }

    override fun createPresenter() = SelectCustomCategoryPresenter(this)

}
