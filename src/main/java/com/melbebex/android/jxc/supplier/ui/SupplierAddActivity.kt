/*
 * Screen for adding a supplier: it builds the form rows listed by SupplierForm into two containers
 * and registers each row in controlLifeContainer so activity results and destruction reach it.
 * Pressing save walks both containers, gathers each row's value into one map, validates it, turns
 * it into a SupplierItemInfo and hands it to the presenter. The presenter reports back through
 * onSaveSuccess or onSaveError. The toolbar text opens contact import, but only after
 * READ_CONTACTS is granted, with the permission outcome routed back through PermissionUtils.
 */
package com.melbebex.android.jxc.supplier.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showPermissionTip
import com.melbebex.android.jxc.supplier.form.FormItemView as FormItem
import com.melbebex.android.jxc.supplier.form.FormItemControl
import com.melbebex.android.jxc.supplier.form.FormLifecycle
import com.melbebex.android.jxc.supplier.form.view.FormItemView
import com.melbebex.android.jxc.supplier.phoneaddress.ImportPhoneActivity
import contract.supplier.SupplierItemSaveView
import kotlinx.android.synthetic.main.activity_supplier_add.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import permission.PermissionDialog
import permission.PermissionUtils
import presenter.supplier.SupplierItemSavePresenter
import app.supplier.form.SupplierForm

/**
 *    description : 新增供应商
 */
class SupplierAddActivity : BaseActivity<SupplierItemSavePresenter>(), SupplierItemSaveView, PermissionUtils.PermissionCallbacks {//供应商新增

    /**
     * Filled by initializeContent in the order the rows are built, which is also the order they
     * receive onActivityResult; it must be set before onActivityResult or onDestroy run, or the
     * lateinit access throws.
     */
    lateinit var controlLifeContainer:MutableList<FormLifecycle>

    override fun getLayoutId(): Int {
        return R.layout.activity_supplier_add
    }

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "添加供应商"
        // Builds the whole form, resetting controlLifeContainer first, so both containers end up
        // holding only freshly created rows.
        initializeContent()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, menuView?.menu)
        val rightTextView = menuView?.findViewById<TextView>(R.id.right_text_view)
        rightTextView?.text = "通讯录导入"
        rightTextView?.clickWithTrigger {
            // If the permission is already held, import opens at once; otherwise the tip is shown,
            // and confirming it requests the permission with request code 543. The answer returns
            // through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
            if (PermissionUtils.hasPermission(this@SupplierAddActivity, Manifest.permission.READ_CONTACTS)) {
                startActivity<ImportPhoneActivity>()
            } else {
                showPermissionTip(this@SupplierAddActivity, "导入通讯录需要访问手机联系人权限,请点击“确认”去开启此权限") {
                    PermissionUtils.requestPermissions(this@SupplierAddActivity, getString(R.string.import_need_contacts_permission), 543, Manifest.permission.READ_CONTACTS)
                }
            }
        }
    }

    fun validateForm(formData:Map<String,Any?>):Boolean{
        // SupplierForm.validate returns a message; an empty message means the data passed, while
        // any other text is shown as a toast and blocks the save.
        return SupplierForm.validate(formData).let {
            if (it.isNotEmpty()){
                Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
                false
            }else{
                true
            }
        }
    }

    fun createDividerView():View{
        val separator = View(this)
        // A 0.5dp-high line spanning the width minus 15dp on each side, placed between two form
        // rows.
        val separatorLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip(0.5f))
        separator.background = getDrawable(R.drawable.linear_layout_divider_line)
        separatorLp.leftMargin = dip(15)
        separatorLp.rightMargin = dip(15)
        separator.layoutParams = separatorLp
        return separator
    }

    override fun onSaveSuccess() {
        Toast.makeText(this,"供应商新增成功",Toast.LENGTH_SHORT).show()
        // Posts a plain string event on RxBus so that subscribers to it can reload the supplier
        // list before this screen closes.
        RxBus.getInstance().post("refresh_supplier_list")
        finish()
    }

    override fun onSaveError(msg: String?, errorCode: Int) {
        // Kotlin's toString on a null msg gives the text "null".
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): SupplierItemSavePresenter {
        return SupplierItemSavePresenter(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The first row that returns true consumes the result; the loop then returns, so later
        // rows and super never see it.
        controlLifeContainer.forEach {
            if(it.onActivityResult(requestCode,resultCode,data)) return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        controlLifeContainer.forEach { it.onDestroy() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Runs for any granted request without checking requestCode.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivity<ImportPhoneActivity>()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setMessage(getString(R.string.import_need_contacts_permission))
                .build().show()
    }

    fun initializeContent(){
        controlLifeContainer = mutableListOf()
        // Clearing first means that running this method again rebuilds the rows instead of
        // appending a second copy.
        supplier_base_info_container.removeAllViews()
        supplier_account_container.removeAllViews()
        //供应商基本信息
        val baseControls = SupplierForm.getSupplierFields()
        baseControls.forEachIndexed { i, formItemControl ->
            val formItem = FormItem.create(this,formItemControl)
            controlLifeContainer.add(formItem)
            supplier_base_info_container.addView(formItem.buildView())
            // Dividers go only between rows: with 3 fields the container holds row, divider, row,
            // divider, row, which makes 5 children.
            if(i != baseControls.size-1){
                supplier_base_info_container.addView(createDividerView())
            }
        }
        // 供应商账单信息
        val accountControls = SupplierForm.getPaymentFields()
        accountControls.forEachIndexed { i, formItemControl ->
            val formItem = FormItem.create(this,formItemControl)
            controlLifeContainer.add(formItem)
            supplier_account_container.addView(formItem.buildView())
            if(i != accountControls.size-1){
                supplier_account_container.addView(createDividerView())
            }
        }
        // 账单和开户行关联
        var paymentView:FormItemView? = null
        var bankView:FormItemView? = null
        // Divider children are plain Views, so the type check skips them. The bank row is tied to
        // the payment method only when rows with both keys are present.
        for (index in 0 until supplier_account_container.childCount){
            val view = supplier_account_container.getChildAt(index)
            if(view is FormItemView){
                when(view.getKey()){
                    "收款方式" -> paymentView = view
                    "开户银行" -> bankView =view
                }
            }
        }
        if(paymentView!=null&&bankView!=null){
            // Sets the starting visibility from the current value; after that, the listener
            // follows each change, with it.second holding the new value.
            bankView.setVisibility(paymentView.getValue() == "银行卡")
            paymentView.setOnValueChange {
                bankView.setVisibility(it.second =="银行卡")
            }
        }
        // 保存按钮
        save_btn.clickWithTrigger {
            val baseContainer = supplier_base_info_container
            val accountContainer = supplier_account_container
            collectFormData(baseContainer,accountContainer)
        }
    }

    /**
     * Builds one map keyed by each row's key. Empty values become null, and a key that appears
     * again overwrites the earlier entry.
     */
    fun collectFormData(baseInfoContainer:LinearLayout,accountContainer:LinearLayout){
        val formInputData:MutableMap<String, Any?> = mutableMapOf()
        //遍历供应商基本信息
        for (index in 0 until baseInfoContainer.childCount){
            val view = baseInfoContainer.getChildAt(index)
            if(view is FormItemView){
                val control= view.tag as FormItemControl
                // An address row holds "province city district" separated by single spaces, so "A
                // B C" yields 省=A, 市=B, 区=C. Its item tag holds the matching region codes in the
                // same form, and each is parsed to Long. Both strings need at least three parts,
                // and the codes must be numeric, or indexing and parsing throw.
                if(control.Type=="地址"){
                    if(view.getValue().isNotEmpty()){
                        val area = view.getValue().split(" ")
                        formInputData["省"] = area[0]
                        formInputData["市"] = area[1]
                        formInputData["区"] = area[2]
                    }
                    if (view.getItemTag()!=null){
                        val area = view.getItemTag() as String
                        val regionCodes = area.split(" ")
                        // TODO 检查地址完整性
                        formInputData["省ID"] = regionCodes[0].toLong()
                        formInputData["市ID"] = regionCodes[1].toLong()
                        formInputData["区ID"] = regionCodes[2].toLong()
                    }
                }else{
                    val value = view.getValue()
                    val key = view.getKey()
                    // Any field left blank is sent as null, not as an empty string.
                    formInputData[key] = if (value.isEmpty()) null else value
                }
            }
        }
        //遍历供应商账单信息
        for (index in 0 until accountContainer.childCount){
            val view = accountContainer.getChildAt(index)
            if(view is FormItemView){
                // Account rows have no address handling, so their values go in under the row key
                // as they are.
                val key = view.getKey()
                val value = view.getValue()
                formInputData[key] = if(value.isEmpty()) null else value
            }
        }
        // A save starts only when validation passes. If the presenter is null, the safe call does
        // nothing, and no toast or callback follows.
        if(validateForm(formInputData)){
            val supplierInfo:SupplierItemInfo = SupplierItemInfo.generateSupplierFromAttrs(formInputData)
            presenter?.saveItem(supplierInfo)
        }
    }
}
