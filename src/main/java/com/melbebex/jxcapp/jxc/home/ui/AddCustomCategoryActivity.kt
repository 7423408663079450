/*
 * Lets the user create a new custom goods category, or edit one passed in through the intent extra
 * "custom_category". initView fills the form when a category is passed in and wires the parent
 * picker, which is launched with request code 5 and whose result sets parentCategory. The confirm
 * button adds or edits depending on whether a category was passed in. Both paths check the name,
 * build a string-keyed map and hand it to the presenter, whose success callbacks set RESULT_OK and
 * close the screen.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpDialog
import app.core.base.ViewIds
import app.core.base.home.category.contract.AddCategoryView
import app.core.base.home.category.presenter.AddCategoryPresenter
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AddCustomCategoryActivity : BaseActivity<AddCategoryPresenter>(), AddCategoryView {
    override fun createPresenter(): AddCategoryPresenter {
        return AddCategoryPresenter(this)
    }

    /**
     * Set only from the parent picker's result; null means no parent was chosen on this screen.
     */
    private var parentCategory: CategoryBean? = null
    /**
     * A non-null value puts the screen in edit mode and decides which presenter call the confirm
     * button makes.
     */
    private var editingCategory: CategoryBean? = null

    override fun initData() {}

    override fun getLayoutId() = R.layout.activity_add_custom_category

    override fun initView(savedInstanceState: Bundle?) {
        editingCategory = intent.getSerializableExtra("custom_category") as CategoryBean?
        mToolbarTitle?.text = getString(R.string.add_custom_category)
        if (editingCategory != null) {
            findViewById<EditTextField>(ViewIds.category_name_edit).setText(editingCategory?.goodsCategoryName)
            // Puts the cursor after the prefilled name; a null name gives position 0.
            findViewById<EditText>(ViewIds.category_name_edit).setSelection(editingCategory?.goodsCategoryName?.length ?: 0)
            // A parentId of "0" shows the top-level label instead of parentName.
            findViewById<TextView>(ViewIds.parent_category_text).text =
                if (editingCategory?.parentId.equals("0")) "顶级分类" else editingCategory?.parentName
            findViewById<EditText>(ViewIds.sort_edit).setText(editingCategory?.commonSort ?: "")
            findViewById<EditText>(ViewIds.remarks_edit).setText(editingCategory?.remarks ?: "")
        }
        findViewById<LinearLayout>(ViewIds.category_layout).clickWithTrigger {
            // Request code 5 must match the check in onActivityResult, or the chosen parent is
            // ignored.
            startActivityForResult<SelectParentCategoryActivity>(5)
        }
        findViewById<AppCompatButton>(ViewIds.define_btn).clickWithTrigger {
            if (editingCategory == null) {
                addCategory()
            } else {
                editCategory()
            }
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView: ActionMenuView? = mToolbar?.findViewById(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val helpIv: ImageView? = menuView?.findViewById(R.id.right_image_view)
        helpIv?.setImageResource(R.mipmap.title_help)
        helpIv?.click {
            this.showHelpDialog(helpIv, "帮助说明：【排序】值越小越靠前，值相同的，添加时间越早越靠前。")
        }
    }

    private fun addCategory() {
        val categoryName = findViewById<EditTextField>(ViewIds.category_name_edit).text?.trim().toString()
        // Because the text is trimmed first, a name of only spaces is rejected here.
        if (categoryName.isEmpty()) {
            showToast("类目名称不能为空")
            return
        }

        val map = mutableMapOf<String, Any?>()
        map["goodscatName"] = categoryName
        // With no parent picked, parentId is sent as an empty string.
        map["parentId"] = parentCategory?.id ?: ""
        map["remarks"] = findViewById<EditTextField>(ViewIds.remarks_edit).text?.trim().toString()
        map["commonSort"] = findViewById<EditTextField>(ViewIds.sort_edit).text?.trim().toString()

        mPresenter?.addCategory(map)
    }

    private fun editCategory() {
        val categoryName = findViewById<EditTextField>(ViewIds.category_name_edit).text?.trim().toString()
        if (categoryName.isEmpty()) {
            showToast("类目名称不能为空")
            return
        }

        val map = mutableMapOf<String, Any?>()
        map["goodscatName"] = categoryName
        // Keeps the edited category's parent unless a new one was picked. For example, parentId
        // "12" with no pick sends "12"; a picked parent sends its id, or "0" if that id is null.
        map["parentId"] = if (parentCategory == null) editingCategory?.parentId ?: "" else parentCategory?.id ?: "0"
        map["remarks"] = findViewById<EditTextField>(ViewIds.remarks_edit).text?.trim().toString()
        map["commonSort"] = findViewById<EditTextField>(ViewIds.sort_edit).text?.trim().toString()
        // Sends the edited category's own id alongside the fields to change.
        map["id"] = editingCategory?.id

        mPresenter?.editCategory(map)
    }

    /**
     * Unlike onModifySuccess, no toast is shown; RESULT_OK alone tells the caller to react.
     */
    override fun onAddSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onModifySuccess() {
        showToast(getString(R.string.modify_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 5) {
            // A cancelled pick leaves both parentCategory and the shown parent name unchanged.
            if (resultCode == Activity.RESULT_OK) {
                parentCategory = data?.getSerializableExtra("add_custom_category_parent") as CategoryBean?
                findViewById<TextView>(ViewIds.parent_category_text).text = parentCategory?.goodsCategoryName
            }
        }
    }

    override fun showMessage(msg: String?) {
        // Null messages are dropped instead of shown.
        if (msg != null) toast(msg)
    }

    override fun showToast(msg: String?) {
        if (msg != null) toast(msg)
    }

    override fun getStatusView(): View? {
        // Returning null gives this screen no status view.
        return null
    }
}
