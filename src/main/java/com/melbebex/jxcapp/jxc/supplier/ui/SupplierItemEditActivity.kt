/*
 * Builds an edit screen for one supplier passed in the launching Intent under "edit", filling two
 * vertical containers with form controls made by FormItemControlFactory and separated by thin
 * dividers. The bank field in the account section is shown only while the payment-method field
 * holds "银行卡". On save, values from both containers are read into one key-to-value map, checked by
 * FormValidator, turned into a SupplierItemInfo and passed to the presenter, which answers through
 * onSaveSuccess or showError. Every created control is kept in one list so activity results and
 * destruction reach it.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.bus.RxBus
import com.melbebex.jxcapp.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.supplier.FormValidator
import com.melbebex.jxcapp.jxc.supplier.form.FormItemControlFactory
import com.melbebex.jxcapp.jxc.supplier.form.FormItemInfo
import com.melbebex.jxcapp.jxc.supplier.form.FormLifecycleItem
import com.melbebex.jxcapp.jxc.supplier.form.widget.FormItemControl
import com.melbebex.jxcapp.jxc.supplier.presenter.SupplierItemEditPresenter
import com.melbebex.jxcapp.jxc.supplier.view.SupplierItemEditView
import kotlinx.android.synthetic.main.activity_supplier_edit.*
import org.jetbrains.anko.dip

class SupplierItemEditActivity: BaseActivity<SupplierItemEditPresenter>(), SupplierItemEditView {

    /**
     * Holds the controls of both sections in creation order; it is only assigned when an "edit"
     * extra exists, which is why later callbacks check isInitialized first.
     */
    private lateinit var controlLifeContainer: MutableList<FormLifecycleItem>

    override fun getLayoutId() = R.layout.activity_supplier_edit

    override fun initListeners() {
    }

    override fun init(savedInstanceState: Bundle?) {
        // 设置标题
        getTitleTextView()?.text = "编辑供应商"

        // With no "edit" extra nothing is built and the save button gets no click handler.
        val itemInfo: SupplierItemInfo? = intent.getParcelableExtra("edit")

        itemInfo?.let { item ->
            // 编辑界面
            controlLifeContainer = mutableListOf()

            var bankFormControl: FormItemControl? = null
            var payFormControl: FormItemControl? = null

            // Clearing first means the containers hold only the generated controls and dividers.
            supplier_base_info_container.removeAllViews()
            supplier_account_container.removeAllViews()

            val baseMaps = item.mapToBaseInfoControlList()
            for (i in baseMaps.indices) {
                val itemInfo = baseMaps[i]
                val formItemControl = FormItemControlFactory.create(this, itemInfo)
                controlLifeContainer.add(formItemControl)
                supplier_base_info_container.addView(formItemControl.view)

                // 除去最后一个的控件，其他添加分割线
                if (i != baseMaps.size - 1) {
                    supplier_base_info_container.addView(createDividerView())
                }
            }

            val accountMaps = item.mapToAccountInfoControlList()
            for (i in accountMaps.indices) {
                val itemInfo = accountMaps[i]
                val formItemControl = FormItemControlFactory.create(this, itemInfo)
                controlLifeContainer.add(formItemControl)
                supplier_account_container.addView(formItemControl.view)

                // 除去最后一个的控件，其他添加分割线
                if (i != accountMaps.size - 1) {
                    supplier_account_container.addView(createDividerView())
                }
            }

            // Only children that are FormItemControl instances are matched, so dividers are
            // skipped; if two share a key, the later one wins.
            for (i in 0 until supplier_account_container.childCount) {
                val view = supplier_account_container.getChildAt(i)
                if (view is FormItemControl) {
                    when(view.key) {
                        "收款方式" -> {
                            payFormControl = view
                        }
                        "开户银行" -> {
                            bankFormControl = view
                        }
                    }
                }
            }

            // 支付方式选银行卡时显示开户银行
            payFormControl?.let {payFormControl->
                bankFormControl?.let {bankFormControl ->

                    bankFormControl.setVisibility(payFormControl.value== "银行卡")

                    // The bank field's visibility is set once from the current payment value, then
                    // updated here from the new value carried in pair.second.
                    payFormControl.onValueChange = { pair ->
                        bankFormControl.setVisibility(pair.second == "银行卡")
                    }
                }
            }

            save_btn.clickWithTrigger {
                val baseContainerView = supplier_base_info_container
                val accountContainerView = supplier_account_container

                // The same item is passed twice: submitForm takes the id from the first argument
                // and the account id and status from the second.
                submitForm(item, baseContainerView, accountContainerView, item)
            }
        }
    }

    private fun submitForm(
        info: SupplierItemInfo,
        baseInfoContainer: LinearLayout,
        accountContainer: LinearLayout,
        itemInfo: SupplierItemInfo
    ) {
        // Base fields are written first and account fields second, so an account key equal to a
        // base key overwrites it.
        var formAttrs = mutableMapOf<String, Any?>()
        for (i in 0 until baseInfoContainer.childCount) {
            val view = baseInfoContainer.getChildAt(i)
            if (view is FormItemControl) {
                var key = (view.tag as FormItemInfo).key
                var value = view.value

                when (key) {
                    "地址" -> {
                        // The address text is split on single spaces, e.g. "A B C" gives 省=A, 市=B,
                        // 区=C; an empty address adds none of these keys.
                        if (value.length > 0) {
                            value.split(" ").run {
                                formAttrs["省"] = this[0]
                                formAttrs["市"] = this[1]
                                formAttrs["区"] = this[2]
                            }
                        }

                        // The control's itemTag carries the matching ids in the same
                        // space-separated order, e.g. "11 1101 110101" gives 11, 1101 and 110101
                        // as Long values.
                        view.itemTag?.apply {
                            (this as String).split(" ").run {
                                formAttrs["省ID"] = this[0].toLong()
                                formAttrs["市ID"] = this[1].toLong()
                                formAttrs["区ID"] = this[2].toLong()
                            }
                        }
                    }
                    else -> {
                        key = view.key
                        value = view.value

                        // Empty strings are stored as null so the validator and
                        // generateSupplierFromAttrs see them as absent.
                        formAttrs[key] = if(value.isNotEmpty()) value else null
                    }
                }
            }
        }
        for (i in 0 until accountContainer.childCount) {
            val view = accountContainer.getChildAt(i)
            if (view is FormItemControl) {
                val key = view.key
                val value = view.value

                formAttrs[key] = if (value.isNotEmpty()) value else null
            }
        }
        // 整体表单提交，包括账户信息
        if (validateForm(formAttrs)) {
            val supplier = SupplierItemInfo.generateSupplierFromAttrs(formAttrs)

            // The account id and status are not form fields, so they are copied from the original
            // item to keep them on the saved record.
            supplier.accountInfo?.id = itemInfo.accountInfo?.id

            supplier.status = itemInfo.status

            // When the original id is null the presenter receives -1.
            getPresenter()?.saveSupplier(info.id?.toLong() ?: -1, supplier)
        }
    }

    private fun validateForm(map: Map<String, Any?>): Boolean {
        // An empty message means the map passed validation; any other message is shown to the user
        // and blocks the save.
        val message = FormValidator.validate(map)

        if (message.isNotEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
                show()
            }
            return false
        }

        return true
    }

    /**
     * Posts the "refresh_supplier_info" event for RxBus subscribers and confirms with a toast; the
     * screen stays open.
     */
    override fun onSaveSuccess(info: SupplierItemInfo) {
        // 通知刷新供应商信息
        RxBus.getInstance().post("refresh_supplier_info")

        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).apply {
            show()
        }
    }

    override fun showError(message: String?, code: Int) {
        // A null message shows nothing.
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).apply {
                show()
            }
        }
    }

    override fun createTitleBar(): View? {
        return null
    }

    override fun createPresenter() = SupplierItemEditPresenter(this)

    /**
     * Builds a full-width divider 0.5dp high, inset 15dp on the left and right.
     */
    private fun createDividerView(): View {
        val view = View(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dip(0.5f)
        )
        view.background = getDrawable(R.drawable.linear_layout_divider_line)
        params.leftMargin = dip(15)
        params.rightMargin = dip(15)
        view.layoutParams = params
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The return inside this inline forEach leaves onActivityResult entirely, so the first
        // control that reports true consumes the result: later controls and the superclass never
        // see it.
        if (::controlLifeContainer.isInitialized) controlLifeContainer.forEach { control ->
            control.onActivityResult(requestCode, resultCode, data).takeIf { it }?.apply {
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each control is notified after the superclass has finished its own teardown.
        if (::controlLifeContainer.isInitialized) controlLifeContainer.forEach { control ->
            control.onDestroy()
        }
    }
}
