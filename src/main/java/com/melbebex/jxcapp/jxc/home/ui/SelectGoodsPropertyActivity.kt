/*
 * Shows the values of one category property so the user can pick some and return them to the
 * caller. It is started with the extras "property", "addBoo", "position" and "selected". Each load
 * goes through searchProperties, which sends the category codes and an optional keyword to the
 * presenter; the presenter answers through showPropertyDetails or showLoadError. Dialogs and a
 * popup menu add, rename or delete groups and delete values. Adding and editing values open
 * AddGoodsPropertyActivity with request code 4. Every success callback, and an OK result from
 * request 4, runs searchProperties again without a keyword, so the list always reflects the server
 * after a change.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager

import app.core.mvp.home.goods.presenter.SelectGoodsPropertyPresenter
import app.core.mvp.home.goods.view.SelectGoodsPropertyView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryProperty
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyDetail
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpTip
import com.melbebex.jxcapp.jxc.home.adapter.GoodsPropertyAdapter

import kotlinx.android.synthetic.main.activity_goods_proporty_select.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 选择商品属性值的Activity
 */
class SelectGoodsPropertyActivity : BaseActivity<SelectGoodsPropertyPresenter>(), SelectGoodsPropertyView {
    override fun getLayoutId() = R.layout.activity_goods_proporty_select

    override fun getContentLayout(): View {
        return findViewById(R.id.content_layout)
    }

    override fun createPresenter() = SelectGoodsPropertyPresenter(this)

    /**
     * Assigned only in initRecyclerView, which initViews runs before the first search;
     * showPropertyDetails uses it and would throw if a result arrived first.
     */
    private lateinit var mPropertyAdapter: GoodsPropertyAdapter
    /**
     * Comes from the "addBoo" extra and defaults to false; it is only passed on to the adapter.
     */
    private var addMode = false

    /**
     * Values already chosen by the caller, handed to the adapter as its starting selection; null
     * when the "selected" extra is absent.
     */
    private var selectedValues: ArrayList<PropertyValue>? = null

    private var categoryProperty: CategoryProperty? = null

    /**
     * Not used here; it is echoed back in the result so the caller can tell which of its entries
     * the returned values belong to.
     */
    private var position = 0

    override fun initViews(savedInstanceState: Bundle?) {
        categoryProperty = intent.getParcelableExtra("property")
        addMode = intent.getBooleanExtra("addBoo", false)
        position = intent.getIntExtra("position", 0)
        selectedValues = intent.getParcelableArrayListExtra("selected")

        resetTitle()?.text = getString(R.string.select, categoryProperty?.propName)

        search_edit.hint = getString(R.string.input_name_search, categoryProperty?.propName)
        search_edit.setButtonPadding(5f)

        // The adapter must exist before the first search, because its result is written into the
        // adapter.
        initRecyclerView()
        searchProperties()

        search_edit.setOnEditorActionListener { _, actionId, _ ->
            var isHandle = false
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchContent = search_edit.text?.trim().toString()
                // An empty query is refused and the action is still reported as handled; a cleared
                // box reloads the full list through the text watcher instead.
                if (searchContent.isEmpty()) {
                    toast("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                searchProperties(searchContent)
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                }
                isHandle = true
            }
            // Only the search action is consumed; any other IME action returns false and keeps its
            // default behaviour.
            isHandle
        }
        //确定
        define_btn.clickWithTrigger {
            val selected = mPropertyAdapter.getSelectedValues()
            // Confirming with nothing selected shows a toast and keeps the screen open.
            if (selected.isNullOrEmpty()) {
                toast("未选择任何数据")
                return@clickWithTrigger
            }
            // The caller reads the chosen values under "property" and the original index under
            // "position".
            val intent = Intent().apply {
                putParcelableArrayListExtra("property", selected as ArrayList<PropertyValue>)
                putExtra("position", position)
            }
            setResult(Activity.RESULT_OK, intent)
            this.finish()
        }
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing does not search; only a box that becomes blank, or holds only spaces,
                // reloads the unfiltered list.
                if (s.toString().trim().isEmpty() ) {
                    searchProperties()
                }
            }
        })
    }

    override fun initListeners() {
    }

    //初始化属性适配器
    private fun initRecyclerView() {
        property_recycler.layoutManager = LinearLayoutManager(this)
        // The first callback opens the add screen for the PropertyDetail it is given. The second
        // sends group actions to the matching dialog, using the detail's propCode to add and its
        // id to rename or delete. The third receives a value, its detail and the anchor view for
        // the popup menu.
        mPropertyAdapter = GoodsPropertyAdapter(this, addMode, selectedValues,
                {
                    startActivityForResult<AddGoodsPropertyActivity>(4,
                            "add_property" to it, "add_category_property" to categoryProperty)
                }, { type, propertyDetail ->
            when (type) {
                GoodsPropertyAdapter.ClickType.ADD -> showAddGroupDialog(propertyDetail?.propCode)
                GoodsPropertyAdapter.ClickType.EDIT -> showEditGroupDialog(propertyDetail?.id)
                GoodsPropertyAdapter.ClickType.DELETE -> showDeleteGroupDialog(propertyDetail?.id)
            }
        }, { propertyValue, propertyDetail, view ->
            //修改属性
            showPropertyMenu(propertyValue, propertyDetail, view)
        })
        property_recycler.adapter = mPropertyAdapter
    }

    @SuppressLint("InflateParams")
    private fun showAddGroupDialog(propcode: String?) {
        val layout = LayoutInflater.from(this).inflate(R.layout.dialog_add_pro_group, null)
        layout.findViewById<EditTextField>(R.id.input_edit).setButtonPadding(5f)

        AlertDialog.Builder(this).apply {
            setView(layout)
            setTitle("添加分组")
            setCancelable(false)
            // The dialog is dismissed before the name is checked, so an empty name closes it after
            // the toast and the user has to open it again.
            setPositiveButton("确定", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val text = layout.findViewById<EditTextField>(R.id.input_edit).text.toString()


                if (text.isEmpty()) {
                    toast("分组名不能为空")
                    return@OnClickListener
                }
                //属性分组
                mutableMapOf<String, Any?>().apply {
                    put("propvaluegroupName", text)
                    put("propCode", propcode)
                    put("categoryCode", categoryProperty?.categoryCode)
                    put("industryCategoryCode", categoryProperty?.industryCategoryCode)
                }.let {
                    // If the presenter is null, nothing is sent and no refresh follows.
                    mPresenter?.addGroup(
                            it
                    )
                }
            })
            setNegativeButton("取消", CancelDialogListener)
            create().show()
        }
    }

    /**
     * 修改分组命名
     */
    @SuppressLint("InflateParams")
    private fun showEditGroupDialog(propvaluegroupId: String?) {
        val layout = LayoutInflater.from(this).inflate(R.layout.dialog_add_pro_group, null)
        layout.findViewById<EditTextField>(R.id.input_edit).setButtonPadding(5f)
        //光标需要定位到最后一位
        layout.findViewById<EditTextField>(R.id.input_edit).setText("")
        layout.findViewById<EditTextField>(R.id.input_edit).setSelection(
                layout.findViewById<EditTextField>(R.id.input_edit).text.toString().length
        )

        AlertDialog.Builder(this).apply {
            setView(layout)
            setTitle("修改分组名称")
            setCancelable(false)
            setPositiveButton("确定", DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val text = layout.findViewById<EditTextField>(R.id.input_edit).text.toString()
                if (text.isEmpty()) {
                    toast("分组名不能为空")
                    return@OnClickListener
                }
                //属性分组
                mutableMapOf<String, Any?>().apply {
                    put("propvaluegroupName", text)
                    put("propvaluegroupId", propvaluegroupId)
                    put("categoryCode", categoryProperty?.categoryCode)
                    put("industryCategoryCode", categoryProperty?.industryCategoryCode)
                }.let {
                    mPresenter?.updateGroup(it)
                }
            })
            setNegativeButton("取消", CancelEditDialogListener)
            create().show()
        }
    }

    private fun showDeleteGroupDialog(id: String?) {
        alert {
            title = "提示"
            // The message says that values in a deleted group move to the default group; the
            // request itself carries only the group id.
            message = "删除分组后，当前组内属性会归属到默认分组中，是否确认删除？"
            positiveButton("确定") {
                it.dismiss()
                //删除分组
                mutableMapOf<String, Any?>().apply {
                    put("propvaluegroupId", id)
                }.let {
                    mPresenter?.deleteGroup(it)
                }
            }
            negativeButton("取消") { it.dismiss() }
        }.show()
    }

    /**
     * With the default empty key, "keyWords" is left out and the full list is loaded. Refreshes
     * after a change use this default, so any filter the user typed is dropped.
     */
    private fun searchProperties(key: String = "") {
        mutableMapOf<String, Any?>().apply {
            put("categoryCode", categoryProperty?.categoryCode)
            put("industryCategoryCode", categoryProperty?.industryCategoryCode)
            put("propCode", categoryProperty?.propCode)
            if (key.isNotEmpty()) put("keyWords", key)
        }.let {
            mPresenter?.search(it)
        }
    }

    /**
     * 查询属性列表
     */
    override fun showPropertyDetails(list: MutableList<PropertyDetail>?) {
        // The success state is shown first. An empty or null list then switches to the state for
        // code 0, and the adapter keeps its old rows.
        mStateView?.showSuccess()
        if (list.isNullOrEmpty()) {
            mStateView?.showWithConvertor(0)
        } else {
            mPropertyAdapter.updateData(list, true)
        }
    }

    override fun showLoadError(msg: String?, state: Int) {
        // The state code from the presenter is passed through unchanged. The toast appears only
        // when a message is present.
        mStateView?.showWithConvertor(state)
        msg?.let { toast(it) }
    }

    override fun showDeleteValueSuccess() {
        toast(getString(R.string.delete_success))
        searchProperties()
    }

    override fun showAddGroupSuccess(msg: String?) {
        msg?.let { toast(it) }
        searchProperties()
    }

    override fun showDeleteGroupSuccess(msg: String?) {
        msg?.let { toast(it) }
        searchProperties()
    }

    override fun showEditGroupSuccess(msg: String?) {
        msg?.let { toast(it) }
        searchProperties()
    }

    override fun showDeleteValueError(msg: String?) {
        msg?.let { toast(it) }
    }

    /**
     * Only dismisses the dialog; it is the cancel button of the add-group dialog.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    /**
     * Same behaviour as CancelDialogListener, used by the rename dialog.
     */
    private object CancelEditDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Adding and editing a value both use request code 4. Only RESULT_OK reloads the list, so
        // a cancelled add or edit leaves the list as it is.
        if (requestCode == 4 && Activity.RESULT_OK == resultCode) {
            searchProperties()
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The help icon is inflated into the toolbar's right-hand ActionMenuView; if the toolbar
        // or icon is missing, the safe calls skip the setup.
        val toolbar = getToolbarLayout()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, toolbar?.menu)
        toolbar?.findViewById<ImageView>(R.id.right_image_view)?.let { imageView ->
            imageView.setImageResource(R.mipmap.title_help)
            imageView.click {
                showHelpTip(this, imageView, "帮助说明：【长按】属性可以进行编辑/删除操作，系统属性不支持编辑/删除。")
            }
        }
    }

    private fun showPropertyMenu(item: PropertyValue?, detail: PropertyDetail?, view: View) {
        PopupMenu(this, view).apply {
            menuInflater.inflate(R.menu.menu_modify_pro, menu)
            // The listener is set right after show() in the same call, so it is in place before
            // any item can be tapped.
            show()
            setOnMenuItemClickListener(
                    PopupMenu.OnMenuItemClickListener {
                        when (it?.itemId) {
                            //编辑属性
                            R.id.modify_pro -> navigateToEditProperty(item, detail)
                            //删除属性值
                            R.id.delete_pro -> showDeleteValueDialog(item)
                        }
                        // Every menu click is reported as handled, including ids not matched
                        // above.
                        true
                    }
            )
        }
    }

    /**
     * 跳转到编辑属性界面
     */
    private fun navigateToEditProperty(
            item: PropertyValue?,
            detail: PropertyDetail?
    ) {
        // Uses the same request code and extras as the add path, plus "add_category_property_item"
        // carrying the value being edited.
        startActivityForResult<AddGoodsPropertyActivity>(4,
                "add_property" to detail, "add_category_property" to categoryProperty, "add_category_property_item" to item)
    }

    //弹出删除属性提示
    private fun showDeleteValueDialog(value: PropertyValue?) {
        alert {
            title = "提示"
            message = "删除后不可恢复，请确认是否删除？"
            positiveButton("确定") {
                it.dismiss()
                // Value deletion uses the category codes of the current property, but the property
                // code, id and value code of the chosen value.
                mutableMapOf<String, Any?>().apply {
                    put("categoryCode", categoryProperty?.categoryCode)
                    put("industryCategoryCode", categoryProperty?.industryCategoryCode)
                    put("propCode", value?.propCode)
                    put("propValueId", value?.id)
                    put("propvCode", value?.propvCode)
                }.let {
                    mPresenter?.deleteValue(it)
                }
            }
            negativeButton("取消") { it.dismiss() }
        }.show()
    }

    /**
     * 删除属性值
     */
    override fun showDeletePropertySuccess() {
        toast(getString(R.string.delete_success))
        searchProperties()
    }

    /**
     * Reports a successful add with a toast and reloads the full list.
     */
    override fun showAddSuccess() {
        toast(getString(R.string.add_success))
        searchProperties()
    }

    /**
     * Reports a successful change with a toast and reloads the full list.
     */
    override fun showModifySuccess() {
        toast(getString(R.string.modify_success))
        searchProperties()
    }
}
