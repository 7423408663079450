/*
 * Shows one supplier's details on a tab, built from the supplier id passed in the fragment
 * arguments. onCreate reads the id, and initData attaches a LoadSir status area, subscribes to
 * RxBus and asks the presenter for the supplier. The presenter reports back through onDetailLoaded
 * or onDetailError, which switch the status area. On success, renderInfo rebuilds the base and
 * account form rows and wires the two edit buttons. Each "refresh_supplier_info" string posted on
 * RxBus repeats the load and redraw.
 */
package com.melbebex.android.jxc.supplier.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import base.BaseFragment
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.initLoadService
import com.melbebex.android.jxc.common.showServiceExpiredDialog
import com.melbebex.android.jxc.supplier.form.FormItemView
import com.melbebex.android.jxc.supplier.form.view.FormItemView as FormControlView
import com.melbebex.android.jxc.supplier.form.view.value
import com.kingja.loadsir.core.LoadService
import contract.supplier.SupplierItemDetailView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import presenter.supplier.SupplierItemDetailPresenter
import com.melbebex.jxc.library.rxbus.RxBus

/**
 * 功能描述:供应商信息tab
 *
 */
class SupplierInfoFragment :
    BaseFragment<SupplierItemDetailPresenter>(), SupplierItemDetailView {

    /**
     * RxBus subscription made in initData; onDestroy disposes it so refresh events stop reaching
     * this fragment.
     */
    private lateinit var mDisposable: Disposable
    private lateinit var mLoadService: LoadService<Any>
    /**
     * Held as a string and converted with toLong() on every load, so the argument must parse as a
     * Long or the load throws NumberFormatException.
     */
    private var supplierId = "-1"

    companion object {
        /**
         * 供应商相关信息界面Fragment实例
         * @param supplierId 供应商id
         * @return SupplierInfoFragment
         */
        fun newInstance(supplierId: String) = SupplierInfoFragment().apply {
            // The id is stored under "args_0", the same key onCreate reads back.
            arguments = Bundle().apply {
                putString("args_0", supplierId)
            }
        }
    }

    override fun createPresenter() = SupplierItemDetailPresenter(this)

    override fun getLayoutId() = R.layout.fragment_supplier_info

    override fun getLoadSirView(): View? = null

    /**
     * The status view must be set up before the first load, because the presenter's callbacks use
     * mLoadService.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mLoadService = rootView.findViewById<LinearLayout>(R.id.status_view).initLoadService()
        subscribeRxBus()
        presenter?.loadSupplierItem(supplierId.toLong())
    }

    override fun onRetry() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supplierId = arguments?.getString("args_0") ?: "-1"
    }

    /**
     * rxbus 订阅
     */
    private fun subscribeRxBus() {
        // Listens to every String posted on RxBus and handles the result on the main thread, since
        // the presenter call and the view updates it triggers touch the UI.
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Other strings are ignored; only the refresh event reloads with the same
                // supplierId.
                when (it) {
                    "refresh_supplier_info" -> {
                        presenter?.loadSupplierItem(supplierId.toLong())
                    }
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    /**
     * 供应商详情加载失败
     * @param msg 错误信息
     * @param code 错误码
     */
    override fun onDetailError(msg: String, code: Int) {
        // The msg and code arguments are not used; only the status view changes.
        mLoadService.showWithConvertor(3)
    }

    /**
     * 供应商详情加载成功
     * @param info 供应商详情信息
     */
    override fun onDetailLoaded(info: SupplierItemInfo?) {
        // A successful call with no data is shown as a status state instead of empty forms.
        if (info == null) {
            mLoadService.showWithConvertor(0)
        } else {
            mLoadService.showSuccess()
            renderInfo(info)

        }
    }

    /**
     * 加载供应商信息
     * @param info SupplierItemInfo
     */
    private fun renderInfo(info: SupplierItemInfo) {
        // Both containers are cleared first, so a reload from a refresh event replaces the rows
        // rather than appending duplicates.
        rootView.findViewById<LinearLayout>(R.id.layout_supplier_base).removeAllViews()
        rootView.findViewById<LinearLayout>(R.id.layout_supplier_account).removeAllViews()

        info.mapToBaseInfoControlList(true).forEach {
            // Each control description becomes a FormItemView whose buildView() result is added in
            // list order.
            val view = FormItemView.create(this.activity!!, it)
            rootView.findViewById<LinearLayout>(R.id.layout_supplier_base)
                .addView(view.buildView())
        }

        info.mapToAccountInfoControlList(true).forEach {
            val view = FormItemView.create(this.activity!!, it)
            rootView.findViewById<LinearLayout>(R.id.layout_supplier_account)
                .addView(view.buildView())
        }

        // Scans the account rows after they are built, because the two linked controls are located
        // by their keys and only FormControlView children count.
        val totalCount =
            rootView.findViewById<LinearLayout>(R.id.layout_supplier_account).childCount
        var initialAccountFormItem: FormControlView? = null
        var accountFormItem: FormControlView? = null
        for (i in 0 until totalCount) {
            val itemView =
                rootView.findViewById<LinearLayout>(R.id.layout_supplier_account).getChildAt(i)
            if (itemView is FormControlView) {
                val key = itemView.getKey()
                if (key == "") {
                    initialAccountFormItem = itemView
                } else if (key == "") {
                    accountFormItem = itemView
                }
            }
        }

        // 两项同时存在时，由前一项的值决定后一项是否显示
        if (initialAccountFormItem != null && accountFormItem != null) {
            accountFormItem.setVisibility(initialAccountFormItem.value == "")
        }

        // Both edit buttons open SupplierItemEditActivity with the loaded info under "edit"; the
        // expires lambda shows the service-expired dialog instead.
        rootView.findViewById<AppCompatTextView>(R.id.base_edit_text).clickCheckServiceExpiresAndPermission({
            activity?.startActivity<SupplierItemEditActivity>("edit" to info)
        }, type = true, expires = {
            this.activity!!.showServiceExpiredDialog()
        }, permissionString = "")

        rootView.rootView.findViewById<AppCompatTextView>(R.id.account_edit_text).clickCheckServiceExpiresAndPermission({
            activity?.startActivity<SupplierItemEditActivity>("edit" to info)
        }, type = true, expires = {
            this.activity!!.showServiceExpiredDialog()
        }, permissionString = "")

    }
}
