/*
 * Shows the values of one category property so the user can pick some and send them back to the
 * screen that opened it, and lets the user manage value groups and values along the way. init
 * reads the property, the mode, the row position and any earlier picks from the intent, builds the
 * list adapter, then asks the PropertyPresenter for the value list. The presenter answers through
 * the PropertyEditView callbacks below: a list goes to the adapter, and each successful add, edit
 * or delete triggers a fresh fetch. categoryProperty supplies the category codes that every
 * request sends, and nothing is returned until the user confirms with at least one value picked.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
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
import base.BaseActivity
import app.goods.presenter.PropertyPresenter
import app.goods.mvp.PropertyEditView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showHelpTip
import com.melbebex.android.jxc.home.adapter.GoodsPropertyAdapter
import kotlinx.android.synthetic.main.activity_goods_proporty_select.*
import kotlinx.android.synthetic.main.dialog_add_pro_group.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class SelectGoodsPropertyActivity : BaseActivity<PropertyPresenter>(), PropertyEditView {

    /**
     * Comes from the "property" extra; it is read only in init and may be null, in which case
     * every request map carries null codes.
     */
    private var categoryProperty: CategoryProperty? = null
    /**
     * Passed to the adapter unchanged.
     */
    private var addMode = false
    /**
     * Values picked earlier, passed to the adapter; null when the caller sent no "selected" extra.
     */
    private var selectedValues: ArrayList<PropertyValue>? = null
    private lateinit var mPropertyAdapter: GoodsPropertyAdapter
    /**
     * Echoed back untouched in the result so the caller can tell which of its rows these values
     * belong to.
     */
    private var position = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_proporty_select
    }

    override fun createPresenter(): PropertyPresenter {
        return PropertyPresenter(this)
    }

    override fun init(bundle: Bundle?) {
        categoryProperty = intent.getParcelableExtra("property")
        addMode = intent.getBooleanExtra("addBoo", false)
        position = intent.getIntExtra("position", 0)
        selectedValues = intent.getParcelableArrayListExtra("selected")
        // getString formats a null propName as the text "null", so a missing property shows up in
        // the title and hint instead of failing.
        titleView?.text = getString(R.string.select, categoryProperty?.propName)
        edSearch.hint = getString(R.string.input_name_search, categoryProperty?.propName)
        edSearch.setButtonPadding(5f)
        // The adapter is lateinit and showPropertyDetails writes into it, so it has to exist
        // before the first fetch can answer.
        initRecyclerView()
        fetchProperties()
        edSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchKey = edSearch.text?.trim().toString()
                // An empty query still returns true, which consumes the search key without loading
                // anything.
                if (searchKey.isEmpty()) {
                    toast("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                fetchProperties(searchKey)
                val imm: InputMethodManager = getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager

                // The keyboard is hidden only after a real search has been requested.
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(edSearch.applicationWindowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            // Returning false for other IME actions leaves them to the default handling.
            false
        }
        define_btn.clickWithTrigger {
            val values: ArrayList<PropertyValue>? = mPropertyAdapter.getSelectedPropertyValues()
            // A null list and an empty list are treated alike: the screen stays open and shows a
            // toast.
            if (values.isNullOrEmpty()) {
                toast("未选择任何数据")
            } else {
                // The caller reads the picks under "property", the same key that carried the
                // single CategoryProperty into this screen, and the row under "position".
                setResult(Activity.RESULT_OK, Intent()
                    .putParcelableArrayListExtra("property", values)
                    .putExtra("position", position)
                )
                finish()
            }
        }

        edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only clearing the field reloads, and it reloads the unfiltered list; typing text
                // does not search until the IME search action fires.
                if (s.toString().trim().isEmpty()) {
                    fetchProperties()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val imageView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_help)
        imageView?.click {
            this.showHelpTip(imageView, "帮助说明：【长按】属性可以进行编辑/删除操作，系统属性不支持编辑/删除。")
        }
    }

    /**
     * The default empty key leaves "keyWords" out of the map, which asks for the full list of the
     * current property.
     */
    private fun fetchProperties(searchKey: String = "") {
        val map = mutableMapOf<String, Any?>()
        map["categoryCode"] = categoryProperty?.categoryCode
        map["industryCategoryCode"] = categoryProperty?.industryCategoryCode
        map["propCode"] = categoryProperty?.propCode
        if (searchKey.isNotEmpty()) {
            map["keyWords"] = searchKey
        }
        presenter?.loadPropertyDetails(map)
    }


    private fun initRecyclerView() {
        rvPro.layoutManager = LinearLayoutManager(this)
        // The adapter reports user actions through three callbacks: the first opens the add screen
        // for a detail, the second handles group actions, and the third shows the edit or delete
        // menu for a single value.
        mPropertyAdapter = GoodsPropertyAdapter(
            this,
            addMode,
            selectedValues,
            { detail: PropertyDetail ->
                startActivityForResult<AddGoodsPropertyActivity>(
                    4,
                    "add_property" to detail,
                    "add_category_property" to categoryProperty
                )
            },
            { clickType: GoodsPropertyAdapter.ClickType, data: PropertyDetail? ->
                when (clickType) {
                    // data may be null, so propCode or id can reach the request as null.
                    GoodsPropertyAdapter.ClickType.ADD -> showAddGroupDialog(data?.propCode)
                    GoodsPropertyAdapter.ClickType.EDIT -> showEditPropertyGroupDialog(data?.id)
                    GoodsPropertyAdapter.ClickType.DELETE -> deletePropertyGroup(data?.id)
                    else -> {
                    }
                }
            },
            { propertyValue: PropertyValue?, propertyDetail: PropertyDetail?, anchor: View ->
                showPropertyValueMenu(propertyValue, propertyDetail, anchor)
            }
        )
        rvPro.adapter = mPropertyAdapter
    }

    @SuppressLint("InflateParams")
    private fun showAddGroupDialog(propCode: String?) {
        // The view is inflated with a null parent because an AlertDialog has no parent at
        // inflation time; the SuppressLint covers that warning.
        val layout =
            LayoutInflater.from(this).inflate(R.layout.dialog_add_pro_group, null)
                .apply {
                    e_find.setButtonPadding(5f)
                }
        AlertDialog.Builder(this)
            .setView(layout)
            .setTitle("添加分组")
            .setCancelable(false)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                val groupName = layout.e_find.text.toString()
                if (groupName.isEmpty()) {
                    toast("分组名不能为空")
                    return@setPositiveButton
                }
                val map = mutableMapOf<String, Any?>()
                // The group is created under the propCode that the adapter passed in, not the one
                // stored in categoryProperty.
                map["propvaluegroupName"] = groupName
                map["propCode"] = propCode
                map["categoryCode"] = categoryProperty?.categoryCode
                map["industryCategoryCode"] = categoryProperty?.industryCategoryCode
                presenter?.addPropertyValueGroup(map)
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    @SuppressLint("InflateParams")
    private fun showEditPropertyGroupDialog(id: String?) {
        val layout =
            LayoutInflater.from(this).inflate(R.layout.dialog_add_pro_group, null)
                .apply {
                    e_find.setButtonPadding(5f)
                    // The field starts empty, so the cursor placed on the next line always lands
                    // at 0 and the current group name is not prefilled.
                    e_find.setText("")
                    e_find.setSelection(e_find.text.toString().length)
                }
        AlertDialog.Builder(this)
            .setView(layout)
            .setTitle("修改分组名称")
            .setCancelable(false)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                val groupName = layout.e_find.text.toString()
                if (groupName.isEmpty()) {
                    toast("分组名不能为空")
                    return@setPositiveButton
                }
                val map = mutableMapOf<String, Any?>()
                map["propvaluegroupName"] = groupName
                // Only the group id and the category codes identify the group to rename; no
                // propCode is sent.
                map["propvaluegroupId"] = id
                map["categoryCode"] = categoryProperty?.categoryCode
                map["industryCategoryCode"] = categoryProperty?.industryCategoryCode
                presenter?.updatePropertyValueGroup(map)
            }
            .setNegativeButton("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun deletePropertyGroup(id: String?) {
        alert {
            title = "提示"
            message = "删除分组后，当前组内属性会归属到默认分组中，是否确认删除？"
            positiveButton("确定") {
                it.dismiss()
                val map = mutableMapOf<String, Any?>()
                // Deleting a group sends only its id; per the confirmation text, the group's
                // values move to the default group.
                map["propvaluegroupId"] = id
                presenter?.deletePropertyValueGroup(map)
            }
            negativeButton("取消") {
                it.dismiss()
            }
        }.show()
    }

    private fun showPropertyValueMenu(
        propertyValue: PropertyValue?,
        propertyDetail: PropertyDetail?,
        anchor: View
    ) {
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.menu_modify_pro, popup.menu)
        // The menu is shown before its click listener is set, which still works because the
        // listener is looked up at click time.
        popup.show()
        popup.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.modify_pro -> {
                    openEditProperty(propertyValue, propertyDetail)
                }
                R.id.delete_pro -> {
                    deleteProValue(propertyValue)
                }
            }
            // Every item click is reported as handled, including ids that match neither branch.
            true
        }
    }

    private fun openEditProperty(
        propertyValue: PropertyValue?,
        propertyDetail: PropertyDetail?
    ) {
        // Uses request code 4, the same one the adapter's add callback uses; the extra
        // "add_category_property_item" is the only difference between editing and adding.
        startActivityForResult<AddGoodsPropertyActivity>(
            4,
            "add_property" to propertyDetail,
            "add_category_property" to categoryProperty,
            "add_category_property_item" to propertyValue
        )
    }

    private fun deleteProValue(propertyValue: PropertyValue?) {

        alert {
            title = "提示"
            message = "删除后不可恢复，请确认是否删除？"
            positiveButton("确定") {
                it.dismiss()
                val map = mutableMapOf<String, Any?>()
                map["categoryCode"] = categoryProperty?.categoryCode
                map["industryCategoryCode"] = categoryProperty?.industryCategoryCode
                // The value's own propCode is sent, not the propCode stored in categoryProperty.
                map["propCode"] = propertyValue?.propCode
                map["propValueId"] = propertyValue?.id
                map["propvCode"] = propertyValue?.propvCode
                presenter?.deletePropValue(map)
            }
            negativeButton("取消") {
                it.dismiss()
            }
        }.show()

    }

    override fun showPropertyDetails(properties: List<PropertyDetail>?) {
        // The success state is set first, then replaced with the convertor state 0 when the list
        // is null or empty.
        loadService?.showSuccess()
        if (properties.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            mPropertyAdapter.setProperties(properties, true)

        }
    }


    override fun onRetry2() {

    }

    override fun getLoadSirView(): View {
        // llContent is the area whose loading, empty and error states loadService switches
        // between.
        return llContent
    }

    override fun showPropertyDetailsError(result: String?, status: Int) {
        // The status code chooses which load state is shown, and the message, if there is one, is
        // also shown as a toast.
        loadService?.showWithConvertor(status)
        result?.let { toast(it) }
    }

    override fun showUpdateValueGroupError(error: String?) {
        error?.let {
            toast(it)
        }
    }

    override fun showPropValueDeleted() {
        //更新了属性 就重新加载
        toast(getString(R.string.delete_success))
        // Like the other success callbacks, this refetch drops any search keyword, so the full
        // list comes back even while the search field still holds text.
        fetchProperties()
    }

    override fun showValueGroupUpdated() {
        toast(getString(R.string.modify_success))
        fetchProperties()
    }

    override fun showValueGroupAdded() {
        toast(getString(R.string.add_success))
        fetchProperties()
    }

    override fun showValueGroupDeleted() {
        toast(getString(R.string.delete_success))
        fetchProperties()
    }

    override fun showDeletePropValueError(message: String?) {
        message?.let { toast(it) }
    }

    override fun showDeleteValueGroupError(text: String?) {
        text?.let { toast(it) }

    }

    override fun showAddValueGroupError(message: String?) {
        message?.let { toast(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 4 covers both the add and the edit screen; a cancelled result changes nothing, and
        // an OK result reloads the full list.
        if (requestCode == 4) {
            if (RESULT_OK == resultCode) {
                // 刷新下数据
                //当前编辑页面 信息有修改 刷新一下
                fetchProperties()
            }
        }
    }


}
