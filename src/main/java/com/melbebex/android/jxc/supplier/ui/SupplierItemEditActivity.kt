/*
 * Edits an existing supplier passed in the intent under "edit". It builds one form row per control
 * into a base-info container and an account container, with dividers between rows. It also links
 * the bank row's visibility to the payment-method row. On save, it reads every row into a
 * key/value map, validates the map and sends an update through the presenter. Each row holder is
 * kept in controlLifeContainer so activity results and destruction reach it. On success, a refresh
 * event goes out on RxBus and the screen closes.
 */
package com.melbebex.android.jxc.supplier.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.supplier.form.FormItemControl
import com.melbebex.android.jxc.supplier.form.FormItemView as FormItemHolder
import com.melbebex.android.jxc.supplier.form.FormLifecycle
import com.melbebex.android.jxc.supplier.form.view.FormItemView
import com.melbebex.android.jxc.supplier.form.view.key
import com.melbebex.android.jxc.supplier.form.view.value
import com.melbebex.android.jxc.supplier.form.view.itemTag

import app.supplier.form.SupplierForm

import contract.supplier.SupplierItemUpdateView

import presenter.supplier.SupplierItemUpdatePresenter

import res.ViewIds

import com.melbebex.jxc.library.rxbus.RxBus

import base.BaseActivity

import org.jetbrains.anko.dip

class SupplierItemEditActivity : BaseActivity<SupplierItemUpdatePresenter>(), SupplierItemUpdateView {

  /**
   * The error code is ignored, and a null message shows nothing.
   */
  override fun onUpdateError(msg: String?, code: Int) {
    msg?.let {
      Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * The refresh event is posted before finish() so subscribers can reload the supplier while this
   * screen closes; the returned item is not used.
   */
  override fun onUpdated(t: SupplierItemInfo?) {
    RxBus.getInstance().post("refresh_supplier_info")
    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
    finish()
  }

  override fun onRetry2() {

  }

  override fun getLayoutId(): Int {
    return R.layout.activity_supplier_edit
  }

  override fun getLoadSirView(): View? {
   return null
  }

  override fun initData(savedInstanceState: Bundle?) {
    titleView?.text = "编辑供应商"

    // If the extra is missing, the whole block below is skipped: no rows and no save listener are
    // set, and controlLifeContainer stays uninitialized, which is why onActivityResult and
    // onDestroy check isInitialized.
    val itemInfo: SupplierItemInfo? = intent.getParcelableExtra("edit")
    itemInfo?.apply {
      // A fresh list per build; every holder added to it later receives onActivityResult and
      // onDestroy from this activity.
      controlLifeContainer = mutableListOf()
      (getChildView(ViewIds.supplier_base_info_container) as LinearLayout).removeAllViews()
      (getChildView(ViewIds.supplier_account_container) as LinearLayout).removeAllViews()

      var payTypeView: FormItemView? = null
      var bankView: FormItemView? = null

      val baseControls = mapToBaseInfoControlList()
      baseControls.forEachIndexed { index, it ->
        val view = FormItemHolder.create(this@SupplierItemEditActivity, it)
        controlLifeContainer.add(view)

        (getChildView(ViewIds.supplier_base_info_container) as LinearLayout).addView(view.buildView())
        // Dividers go only between rows, so 3 controls give row, divider, row, divider, row: 5
        // children.
        if (index != (baseControls.size - 1)) {
          (getChildView(ViewIds.supplier_base_info_container) as LinearLayout).addView(createDivider())
        }
      }

      val accountControls = mapToAccountInfoControlList()
      accountControls.forEachIndexed { index, it ->
        val view = FormItemHolder.create(this@SupplierItemEditActivity, it)
        controlLifeContainer.add(view)

        (getChildView(ViewIds.supplier_account_container) as LinearLayout).addView(view.buildView())
        if (index != (accountControls.size - 1)) {
          (getChildView(ViewIds.supplier_account_container) as LinearLayout).addView(createDivider())
        }
      }

      (getChildView(ViewIds.supplier_account_container) as LinearLayout).apply {
        // Dividers are plain Views and fail the FormItemView check, so only rows are matched by
        // their label key; if either label is absent, the visibility link below is not set up.
        for (index in 0 until childCount) {
          val child = getChildAt(index)
          if (child is FormItemView) {
            when (child.key) {
              "收款方式" -> {
                payTypeView = child
              }
              "开户银行" -> {
                bankView = child
              }
            }
          }
        }
      }

      // The bank field is only shown while the payment method is a bank card
      payTypeView?.apply {
        bankView?.let {
          // Visibility is set once from the current value and then kept in step by the change
          // listener, whose pair's second element is the new value.
          it.setVisibility(value == "银行卡")
          setOnValueChange { p ->
            it.setVisibility(p.second == "银行卡")
          }
        }
      }

      (getChildView(ViewIds.save_btn) as AppCompatButton).clickWithTrigger {
        // Inside apply, this is itemInfo, so the same object is passed as both modifyItem and
        // originalInfo.
        collectAndSave(this, getChildView(ViewIds.supplier_base_info_container) as LinearLayout, getChildView(ViewIds.supplier_account_container) as LinearLayout, itemInfo)
      }

    }
  }

  override fun createPresenter(): SupplierItemUpdatePresenter {
    return SupplierItemUpdatePresenter(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The first holder that returns true consumes the result, and super is then skipped.
    if (::controlLifeContainer.isInitialized) controlLifeContainer.forEach {
      if (it.onActivityResult(requestCode, resultCode, data)) {
        return
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun onDestroy() {
    super.onDestroy()
    if (::controlLifeContainer.isInitialized) controlLifeContainer.forEach { it.onDestroy() }
  }

  /**
   * Caches view lookups by id; getOrPut treats a stored null as absent, so a missing id is looked
   * up again on each call.
   */
  val viewCache = mutableMapOf<Int, View?>()

  lateinit var controlLifeContainer: MutableList<FormLifecycle>

  fun getChildView(id: Int): View? {
    return viewCache.getOrPut(id) {
      this.findViewById<View>(id)
    }
  }

  /**
   * SupplierForm.validate reports problems as a message string; an empty string means the form
   * passed.
   */
  fun validateForm(form: Map<String, Any?>): Boolean {
    val errorMessage = SupplierForm.validate(form)
    if (errorMessage.isNotEmpty()) {
      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
      return false
    }
    return true
  }

  fun createDivider(): View {
    val divider = View(this)
    val container: LinearLayout.LayoutParams? = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip(0.5f))
    divider.setBackground(getDrawable(R.drawable.linear_layout_divider_line))
    container?.apply {
      leftMargin = this@SupplierItemEditActivity.dip(15)
      rightMargin = this@SupplierItemEditActivity.dip(15)
    }
    divider.layoutParams = container
    return divider
  }

  fun collectAndSave(modifyItem: SupplierItemInfo,
                               supplierInfo: LinearLayout,
                               accountInfo: LinearLayout,
                               originalInfo: SupplierItemInfo
  ) {
    val form = mutableMapOf<String, Any?>()
    supplierInfo.run {
      (0 until childCount).forEach {
        val view = getChildAt(it)
        if (view is FormItemView) {
          // An address row fills six keys instead of one: a value "A B C" sets province A, city B
          // and district C, and the row's itemTag, such as "1 2 3", gives their IDs as Longs.
          if ((view.tag as FormItemControl).Type == "地址") {
            if (view.value.isNotEmpty()) {
              view.value.split(" ").apply {
                form["省"] = get(0)
                form["市"] = get(1)
                form["区"] = get(2)
              }
            }
            if (view.itemTag != null) {
              (view.itemTag as String).split(" ").apply {
                form["省ID"] = get(0).toLong()
                form["市ID"] = get(1).toLong()
                form["区ID"] = get(2).toLong()
              }
            }
          } else {
            // Empty entries are stored as null rather than "", so validation and the attribute
            // mapping see them as unset.
            form[view.key] = view.value.let { if (it.isEmpty()) null else it }
          }
        }
      }
    }

    // Account rows get no address handling; each row maps its key to its value directly.
    accountInfo.run {
      (0 until childCount).forEach {
        val view = getChildAt(it)
        if (view is FormItemView) {
          form[view.key] = view.value.let { if (it.isEmpty()) null else it }
        }
      }
    }
    if (validateForm(form)) {
      val info = SupplierItemInfo.generateSupplierFromAttrs(form)
      // The account ID and status come from the original record rather than the form, so the
      // update targets the existing account.
      info.accountInfo?.run {
        id = originalInfo.accountInfo?.id
      }
      info.status = originalInfo.status
      // A null supplier ID is sent as -1.
      presenter?.updateSupplierItem(modifyItem.id?.toLong() ?: -1L, info)
    }
  }
}
