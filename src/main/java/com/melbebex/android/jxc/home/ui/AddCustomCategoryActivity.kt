/*
 * Shows a form that either creates a new custom goods category or edits one passed in through the
 * intent, and sends the entered fields to the presenter. initData fills the form in edit mode and
 * wires the clicks. The parent picker is opened with request code 5, and its result arrives in
 * onActivityResult, which stores parentCategory for the next submission. The presenter answers
 * through the SimpleActionView callbacks, which either toast a message or set RESULT_OK and close
 * the screen.
 */
package com.melbebex.android.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showHelpPopup
import kotlinx.android.synthetic.main.activity_add_custom_category.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import app.goods.presenter.GoodsStockPresenter
import app.goods.mvp.SimpleActionView

class AddCustomCategoryActivity : BaseActivity<GoodsStockPresenter>(), SimpleActionView {

    /**
     * Non-null only when the intent carried a "custom_category" extra; whether it is null decides
     * between adding and updating on confirm.
     */
    private var editCategory: CategoryBean? = null
    /**
     * Set only from the picker result and stays null until the user picks a parent, so both submit
     * paths need a fallback parentId.
     */
    private var parentCategory: CategoryBean? = null

    override fun initToolbar() {
        super.initToolbar()

        // The menu is inflated into the toolbar's right ActionMenuView so its image view can be
        // found and made into a help button; if either view is absent, the null-checked calls skip
        // this.
        val toolBar = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, toolBar?.menu)
        toolBar?.findViewById<ImageView>(R.id.right_image_view)
            ?.apply {
                setImageResource(R.mipmap.title_help)
                click {
                    showHelpPopup(
                        this@AddCustomCategoryActivity,
                        this,
                        "帮助说明：【排序】值越小越靠前，值相同的，添加时间越早越靠前。"
                    )
                }
            }

    }

    override fun initData(savedInstanceState: Bundle?) {
        editCategory = intent.getSerializableExtra("custom_category") as CategoryBean?

        titleView?.text = getString(R.string.add_custom_category)

        editCategory?.let {
            category_name_edit.apply {
                setText(it.goodsCategoryName)
                // Puts the cursor after the existing name, and a null name gives position 0.
                setSelection(it.goodsCategoryName?.length ?: 0)
            }
            // A parentId of "0" marks a top-level category, so a fixed label is shown instead of
            // the stored parent name.
            parent_category_tv.text = if (it.parentId == "0") {
                "顶级分类"
            } else {
                it.parentName
            }

            sort_edit.setText(it.commonSort ?: "")
            remark_edit.setText(it.remarks ?: "")
        }

        category_layout.clickWithTrigger {
            // Request code 5 must match the check in onActivityResult, or the picked parent is
            // never stored.
            startActivityForResult<SelectParentCategoryActivity>(5)
        }

        define_btn.clickWithTrigger {
            if (editCategory == null) addCategory() else updateCategory()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_add_custom_category

    override fun createPresenter(): GoodsStockPresenter? = GoodsStockPresenter(this)

    override fun showUpdateCategoryError(message: String?) {
        // Only non-null messages are toasted.
        message?.run { this@AddCustomCategoryActivity.toast(message) }
    }

    override fun showCategoryAdded() {
        // Lets the screen that started this one see success before it closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showAddCategoryError(message: String?) {
        message?.run { toast(message) }
    }

    override fun onRetry2() {
    }

    override fun showCategoryUpdated() {
        toast(getString(R.string.modify_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLoadSirView(): View? = null

    private fun addCategory() {
        val categoryName = category_name_edit.text?.trim().toString()
        // Without a picked parent, an empty string is sent as parentId.
        val parentId = parentCategory?.id ?: ""
        val remark = remark_edit.text?.trim().toString()
        val commonSort = sort_edit.text?.trim().toString()

        if (categoryName.isEmpty()) {
            toast("类目名称不能为空")
            return
        }

        val paramMap = mutableMapOf<String, Any?>()
        paramMap["goodscatName"] = categoryName
        paramMap["parentId"] = parentId
        paramMap["remarks"] = remark
        paramMap["commonSort"] = commonSort

        presenter?.addCategory(paramMap)
    }

    private fun updateCategory() {
        val categoryName = category_name_edit.text?.trim().toString()
        // The fallback order is the picked parent's id (or "0" if that id is null), then the
        // edited category's own parentId, then "". For example, editing a top-level category
        // without opening the picker sends "0" again.
        val parentId = parentCategory?.run {
            this.id ?: "0"
        } ?: (editCategory?.parentId ?: "")
        val remark = remark_edit.text?.trim().toString()
        val commonSort = sort_edit.text?.trim().toString()

        if (categoryName.isEmpty()) {
            toast("类目名称不能为空")
            return
        }

        val paramMap = mutableMapOf<String, Any?>()
        paramMap["goodscatName"] = categoryName
        paramMap["parentId"] = parentId
        paramMap["remarks"] = remark
        paramMap["commonSort"] = commonSort
        // Identifies which existing category the update applies to.
        paramMap["id"] = editCategory?.id

        presenter?.updateCategory(paramMap)
    }

    /**
     * 回调
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful picker result is handled, so cancelling keeps the previous choice and
        // label.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            parentCategory = data?.getSerializableExtra("add_custom_category_parent") as CategoryBean?
            parent_category_tv.text = parentCategory?.goodsCategoryName
        }
    }

}
