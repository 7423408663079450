/*
 * Lets the user pick values for one member attribute and hands them back to the calling screen.
 * initData reads the VipPropListItem passed as "item" and copies its earlier selections into
 * inputList. It derives the single-choice and custom-editable flags from the option type, then
 * sets up the search box and the list, and asks the presenter for values. The presenter answers
 * through showPropValues or showError. The adapter shares inputList, and the confirm button
 * returns that list as "prop" along with the attribute "id". When the manage or add screen
 * (request 22) returns OK, the values are loaded again.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.jxc.core.mvp.vip.contract.SelectVipPropertyView
import app.jxc.core.mvp.vip.contract.VipPropertyPresenter
import app.jxc.core.mvp.vip.presenter.SelectVipPropertyPresenterImpl
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.vip.adapter.VipPropertySelectAdapter
import kotlinx.android.synthetic.main.activity_select_vip_property.*
import org.jetbrains.anko.startActivityForResult

/**
 * 选择会员属性
 */
class SelectVipPropertyActivity : BaseActivity<VipPropertyPresenter>(), SelectVipPropertyView {

    /**
     * Read from the "item" extra and passed unchanged to the manage and add screens, which both
     * take it under the same key.
     */
    private var propListItem: VipPropListItem? = null

    //属性ID
    private var attributeId: String? = null

    //选项类型为1或3
    private var singleChoice: Boolean? = null

    //是否可以自定义属性
    private var customEditable: Boolean? = null

    //选择的属性值
    private var inputList = mutableListOf<String>()

    /**
     * Assigned in initRecyclerView, which initData calls before its first loadValues, so
     * showPropValues finds it set.
     */
    private lateinit var adapter: VipPropertySelectAdapter

    /**
     * An empty keyword leaves out "keyWords", so the presenter is asked for the unfiltered values
     * of attributeId.
     */
    private fun loadValues(keyword: String = "") {
        val map = mutableMapOf<String, Any?>()
        map["attributeId"] = attributeId
        if (keyword.isNotEmpty()){
            map["keyWords"] = keyword
        }
        presenter?.queryPropValues(map)
    }

    override fun getRecyclerView(): View = select_recycler

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        propListItem = intent.getParcelableExtra("item")
        titleTextView?.text = "选择${propListItem?.attributeName}特征"
        // Seeds the selection with values chosen earlier, so confirming without changes returns
        // them again.
        propListItem?.inputList?.let {
            inputList.addAll(it)
        }
        attributeId = propListItem?.attributeId
        // Type 1 or 3 is single choice and type 3 or 4 allows custom values, so type 3 sets both
        // flags; a null option sets both to false.
        singleChoice = propListItem?.option?.optionTypeId in listOf(1, 3)
        customEditable = propListItem?.option?.optionTypeId in listOf(3, 4)
        initSearchView()
        initRecyclerView()
        loadValues()
    }

    override fun initEvents() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_vip_property
    }

    /**
     * 初始化适配器
     */
    private fun initRecyclerView() {
        select_recycler.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same inputList instance, so its changes appear in the result built
        // by the confirm button.
        adapter = VipPropertySelectAdapter(this, singleChoice, customEditable, inputList = inputList, itemClick = {
            //管理自定义属性值
            if (it.isEmpty()) {
                Toast.makeText(this, "没有可编辑的自定义属性值", Toast.LENGTH_SHORT).show()
            } else {
                // Request code 22 is shared with the add screen, and onActivityResult reloads
                // after either one.
                startActivityForResult<VipPropManageActivity>(22, "item" to propListItem)
            }
        }, addItemClick = {
            //添加自定义属性值
            startActivityForResult<AddVipPropertyActivity>(22, "item" to propListItem)
        })
        select_recycler.adapter = adapter
    }

    /**
     * 输入框设置
     */
    private fun initSearchView() {
        search_edit.apply {
            //调整内边距
            setButtonPadding(5f)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//键盘搜索键监听
                    // Trimming means input of only spaces becomes "" and shows the toast; the
                    // action is still reported as handled.
                    val content = search_edit.text?.trim().toString()
                    if (content.isEmpty()) {
                        Toast.makeText(this@SelectVipPropertyActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                        return@setOnEditorActionListener true
                    }
                    this@SelectVipPropertyActivity.loadValues(content)
                    //隐藏键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The keyboard is hidden only while the input method is active.
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            search_edit.applicationWindowToken,
                            0
                        )
                    }
                    return@setOnEditorActionListener true
                }
                // Returning false leaves every other editor action to default handling.
                return@setOnEditorActionListener false
            }
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // A search runs only from the keyboard search key, but clearing the field
                    // reloads the full list at once.
                    if (editable.toString().isEmpty()) {
                        this@SelectVipPropertyActivity.loadValues()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }
        //确定选择
        define_select_btn.clickWithTrigger {
            // The non-null values are copied into an ArrayList, which putExtra can store as a
            // Serializable.
            setResult(
                Activity.RESULT_OK, Intent()
                    .putExtra("prop", inputList.filterNotNullTo(ArrayList()))
                    .putExtra("id",attributeId)
            )
            finish()
        }
    }

    override fun createPresenter(): VipPropertyPresenter {
        return SelectVipPropertyPresenterImpl(this)
    }

    override fun showError(message: String, code: Int) {
        loadService?.showWithConvertor(code)
    }

    /**
     * System values become the first group only when there are some. Personal values become a
     * group only when custom values are allowed, even if that group is empty. For example, 0
     * system values with customEditable false gives no groups, so state 0 is shown.
     */
    override fun showPropValues(info: PropDetailInfo?) {
        loadService?.showSuccess()
        if (info != null) {
            val groups = mutableListOf<MutableList<PropValuesItem>>()
            info.sysValues?.let {
                val list = mutableListOf<PropValuesItem>()
                list.addAll(it)
                if (list.isNotEmpty()) {
                    groups.add(list)
                }
            }
            info.personalValues?.let {
                val list = mutableListOf<PropValuesItem>()
                list.addAll(it)
                if (customEditable == true) {
                    groups.add(list)
                }
            }
            if (groups.isNotEmpty()) {
                adapter.updateGroups(groups)
            } else {
                loadService?.showWithConvertor(0)
            }
        } else {
            loadService?.showWithConvertor(0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads without a keyword, so any search filter shown before is dropped.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            loadValues()
        }
    }
}
