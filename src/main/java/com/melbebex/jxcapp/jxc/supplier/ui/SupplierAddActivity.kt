/*
 * Builds a form for adding a supplier and submits it through the presenter. initializeContent asks
 * FormValidator for the base-info and account item lists, turns each item into a control with
 * FormItemControlFactory, and places the controls' views in two containers. Each control is also
 * kept in controlLifeContainer, so activity results and onDestroy reach it. On save, the values
 * are read back from the live views into a map keyed by item key, validated, and passed to the
 * presenter; a successful add posts a refresh event and rebuilds the form. A title-bar button
 * opens the contacts import screen, asking for READ_CONTACTS first if it is not yet granted.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.core.view.forEach
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.bus.RxBus
import com.melbebex.jxcapp.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.supplier.FormValidator
import com.melbebex.jxcapp.jxc.supplier.contract.SupplierAddView
import com.melbebex.jxcapp.jxc.supplier.form.FormItemControl
import com.melbebex.jxcapp.jxc.supplier.form.FormItemControlFactory
import com.melbebex.jxcapp.jxc.supplier.form.FormLifecycleItem
import com.melbebex.jxcapp.jxc.supplier.form.widget.FormItemView
import com.melbebex.jxcapp.jxc.supplier.phoneaddress.ImportPhoneActivity
import com.melbebex.jxcapp.jxc.supplier.presenter.SupplierAddPresenter
import kotlinx.android.synthetic.main.activity_supplier_add.*
import l.b.a.dip
import l.b.a.i.AnkoInternals
import m.a.a.AppSettingsDialog
import m.a.a.EasyPermissions

class SupplierAddActivity : BaseActivity<SupplierAddPresenter>(), SupplierAddView, EasyPermissions.PermissionCallbacks {

    /**
     * Holds every control from the latest initializeContent call, base-info items first and then
     * account items. It is replaced on each rebuild and must already be set before
     * onActivityResult or onDestroy run.
     */
    lateinit var controlLifeContainer: MutableList<FormLifecycleItem>
    override fun getLayoutId(): Int {
        return R.layout.activity_supplier_add
    }

    override fun initData() {}

    override fun getTitleBarView(): View? {
        return null
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // Every call here is a safe call, so if there is no default title view, no menu or text
        // button is set up.
        val rightMenuView = getDefaultTitleView()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, rightMenuView?.menu)

        val view = rightMenuView?.findViewById<TextView>(R.id.right_text_view)
        view?.text = "通讯录导入"
        view?.clickWithTrigger {
            // When the permission is missing, the request result comes back through
            // onRequestPermissionsResult, which leads to onPermissionsGranted or
            // onPermissionsDenied. The import screen is opened from there instead of here.
            if (!EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.READ_CONTACTS
                )
            ) {
                val perms = arrayOf(Manifest.permission.READ_CONTACTS)
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.import_need_contacts_permission),
                    543,
                    *perms
                )
            } else {
                AnkoInternals.internalStartActivity(this, ImportPhoneActivity::class.java, arrayOf())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "添加供应商"
        initializeContent()
    }

    /**
     * Returns a full-width view half a dip tall, drawn with the divider drawable and inset 15dp on
     * each side.
     */
    fun createDivider(): View {
        return View(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this@SupplierAddActivity.dip(.5f)).apply {
                background = getDrawable(R.drawable.linear_layout_divider_line)
                leftMargin = this@SupplierAddActivity.dip(15)
                rightMargin = this@SupplierAddActivity.dip(15)
            }
        }
    }

    fun initializeContent() {
        // Both containers are cleared and the list is replaced, so calling this again gives fresh,
        // empty controls.
        controlLifeContainer = ArrayList()
        supplier_base_info_container.removeAllViews()
        supplier_account_container.removeAllViews()
        val baseInfoItems = FormValidator.baseInfoItems()
        baseInfoItems.forEachIndexed { index, formItemInfo ->
            val control = FormItemControlFactory.create(this, formItemInfo)
            controlLifeContainer.add(control)
            supplier_base_info_container.addView(control.getView())
            // A divider goes only between items. For three items the order is item, divider, item,
            // divider, item.
            if (index != baseInfoItems.size - 1) {
                supplier_base_info_container.addView(createDivider())
            }
        }

        val accountItems = FormValidator.accountItems()
        accountItems.forEachIndexed { index, formItemInfo ->
            val control = FormItemControlFactory.create(this, formItemInfo)
            controlLifeContainer.add(control)
            supplier_account_container.addView(control.getView())
            if (index != accountItems.size - 1) {
                supplier_account_container.addView(createDivider())
            }
        }

        var bankView: FormItemView? = null
        var receiptModeControl: FormItemView? = null
        // The lookup is by the view's key. Dividers are not FormItemViews, so the type check skips
        // them.
        supplier_account_container.forEach { view ->
            if (view is FormItemView) {
                when (view.key) {
                    "开户银行" -> {
                        bankView = view
                    }
                    "收款方式" -> {
                        receiptModeControl = view
                    }
                }
            }
        }
        // the bank field is only shown while the receipt mode is a bank card
        receiptModeControl?.let { receiptMode ->
            bankView?.let { bank ->
                bank.setVisibility(receiptMode.value == "银行卡")
                // it.second is the newly chosen value, and each change shows or hides the bank
                // view again.
                receiptMode.setOnValueChange {
                    bankView?.setVisibility(it.second == "银行卡")
                }
            }
        }
        save_btn.clickWithTrigger {
            collectAndSubmit(supplier_base_info_container, supplier_account_container)
        }
    }

    /**
     * Reads values from the views rather than from the controls. Blank values become null so the
     * validator sees them as missing.
     */
    fun collectAndSubmit(baseInfoContainer: LinearLayout, accountContainer: LinearLayout) {
        val params = mutableMapOf<String, Any?>()
        baseInfoContainer.forEach { view ->
            if (view is FormItemView) {
                // Each FormItemView in the base container must carry its FormItemControl as its
                // tag, or this cast throws.
                if ((view.tag as FormItemControl).name == "地址") {
                    // the address value and its item tag both hold three space-separated parts
                    if (view.value.isNotEmpty()) {
                        // A value of "A B C" gives 省=A, 市=B and 区=C.
                        val splits = view.value.split(" ")
                        params["省"] = splits[0]
                        params["市"] = splits[1]
                        params["区"] = splits[2]
                    }
                    // The IDs depend only on itemTag being non-null, not on the value being filled
                    // in. For example, a tag of "1 2 3" gives the IDs 1L, 2L and 3L.
                    with(view.itemTag) {
                        this?.run {
                            val id = this as String
                            val splits = id.split(" ")
                            params["省ID"] = splits[0].toLong()
                            params["市ID"] = splits[1].toLong()
                            params["区ID"] = splits[2].toLong()
                        }
                    }
                } else {
                    // If two items share a key, the one read later overwrites the earlier one;
                    // account items are read after base items.
                    params[view.key] = view.value.ifEmpty { null }
                }
            }
        }
        accountContainer.forEach { view ->
            if (view is FormItemView) {
                params[view.key] = view.value.ifEmpty { null
                }
            }
        }
        // Nothing is sent when validation fails or when the presenter is null.
        if (validateForm(params)) {
            val info = SupplierItemInfo.generateSupplierFromAttrs(params)
            presenter?.addSupplier(info)
        }
    }

    fun validateForm(params: Map<String, Any?>): Boolean {
        // An empty hint means the form is valid. Otherwise the hint is shown as a toast and false
        // is returned.
        val hint = FormValidator.validate(params)
        if (hint.isNotEmpty()) {
            Toast.makeText(this, hint, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    override fun showToast(msg: String?, duration: Int) {
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): SupplierAddPresenter {
        return SupplierAddPresenter(this)
    }

    override fun onSupplierAdded() {
        Toast.makeText(this@SupplierAddActivity, "供应商新增成功", Toast.LENGTH_SHORT).show()
        // Posts the refresh event, then rebuilds the form so another supplier can be entered.
        RxBus.getDefault().post("refresh_supplier_list")
        initializeContent()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the import screen without checking requestCode or the granted list.
        AnkoInternals.internalStartActivity(this, ImportPhoneActivity::class.java, arrayOf())
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial shows a settings dialog that repeats the contacts-permission rationale.
        AppSettingsDialog.Builder(this).run {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.import_need_contacts_permission))
            build()
        }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The first control that returns true consumes the result, so later controls and super
        // never see it.
        for (controll in controlLifeContainer) {
            if (controll.onActivityResult(requestCode, resultCode, data)) {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result on to EasyPermissions is what triggers the grant and deny callbacks
        // above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each control from the latest build is told about onDestroy, after the base class has run
        // its own.
        controlLifeContainer.forEach {
            it.onDestroy()
        }
    }
}
