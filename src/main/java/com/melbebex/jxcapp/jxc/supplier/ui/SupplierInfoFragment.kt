/*
 * Shows one supplier's base and account details, rebuilding the form rows each time data arrives.
 * onCreate reads the supplier id from the arguments. initView then binds the load-status view,
 * subscribes to RxBus strings and asks the presenter to load that id. showSupplierInfo and
 * showError are the view callbacks that switch the load status. A "refresh_supplier_info" bus
 * message reloads the same id until onDestroy disposes the subscription. The edit links open
 * SupplierItemEditActivity with the shown item after a service and permission check.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.children
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.jxcapp.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxcapp.jxc.common.bindLoadService
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.showPermissionTip
import com.melbebex.jxcapp.jxc.supplier.contract.SupplierInfoView
import com.melbebex.jxcapp.jxc.supplier.presenter.SupplierInfoPresenter
import com.melbebex.jxcapp.jxc.supplier.widget.FormItemControlFactory
import com.melbebex.jxcapp.jxc.supplier.widget.control.FormItemControl
import com.kingja.loadsir.core.LoadService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_supplier_info.view.*
import org.jetbrains.anko.startActivity

class SupplierInfoFragment : BaseFragment<SupplierInfoPresenter>(), SupplierInfoView {

    companion object Factory {
        fun newInstance(supplierId: String): SupplierInfoFragment {
            val supplierInfoFragment = SupplierInfoFragment()
            val supplierInfoFragmentBundle = Bundle()
            // The key "args_0" must match the one read back in onCreate.
            supplierInfoFragmentBundle.putString("args_0", supplierId)
            supplierInfoFragment.arguments = supplierInfoFragmentBundle
            return supplierInfoFragment
        }
    }

    private lateinit var loadService: LoadService<Any>
    /**
     * Each load converts this with toLong, so a non-numeric string would throw
     * NumberFormatException instead of loading.
     */
    private var supplierId: String = "-1"
    /**
     * Assigned only in subscribeRefresh, which initView calls, so onDestroy relies on initView
     * having run before it disposes this.
     */
    private lateinit var disposable: Disposable

    override fun initData() {
    }

    fun subscribeRefresh() {
        // Every String posted on the bus reaches this subscriber, and the when ignores all other
        // values. Delivery is moved to the main thread before the presenter is called.
        disposable = RxBus.get().toObservable(String::class.java)
                .observeOn(
                        AndroidSchedulers.mainThread()
                ).subscribe {
                    when (it) {
                        "refresh_supplier_info" -> {
                            // 刷新供应商基础信息
                            presenter?.loadSupplierInfo(supplierId.toLong())
                        }
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.arguments?.apply {
            // A missing bundle entry falls back to "-1", the same as the field's default.
            this@SupplierInfoFragment.supplierId = this.getString("args_0") ?: "-1"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose订阅
        disposable.dispose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): SupplierInfoPresenter {
        return SupplierInfoPresenter(this)
    }

    override fun getLoadingView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_supplier_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must be set before the load starts, because both result callbacks use loadService.
        loadService = bindLoadService(rootView.status_view)
        subscribeRefresh()
        presenter?.loadSupplierInfo(supplierId.toLong())
    }

    override fun showSupplierInfo(supplierItemInfo: SupplierItemInfo?) {
        if (supplierItemInfo == null) {
            // A null item shows convertor state 0, which is kept apart from the error path's 3.
            loadService.showWithConvertor(0)
        } else {
            loadService.showSuccess()
            showInfo(supplierItemInfo)
        }
    }

    fun showInfo(supplierItemInfo: SupplierItemInfo) {
        // 初始化基础信息
        rootView.info_base_container.removeAllViews()
        rootView.info_account_container.removeAllViews()
        // 输出基础信息
        supplierItemInfo.mapToBaseInfoControlList(true).forEach {
            rootView.info_base_container.addView(
                    FormItemControlFactory.create(activity!!, it).view
            )
        }
        // 输出账户信息
        supplierItemInfo.mapToAccountInfoControlList(true).forEach {
            rootView.info_account_container.addView(
                    FormItemControlFactory.create(activity!!, it).view
            )
        }
        // 设置账户信息switch
        var payMethod: FormItemControl? = null// 收款方式
        var bank: FormItemControl? = null// 开户银行

        // 遍历账户信息列表设置账户信息
        rootView.info_account_container.children.forEach { view ->
            if (view is FormItemControl) {
                when(view.getKey()) {
                    "收款方式" ->  payMethod = view
                    "开户银行" -> bank = view
                }
            }
        }

        // 设置账户联动，收款方式为银行卡时才显示开户银行
        payMethod?.let {
            control -> bank?.let {
            bank -> bank.setVisibility(control.getValue() == "银行卡")
            }
        }

        rootView.apply {
            // 设置基础信息编辑点击事件
            base_edit_text.clickCheckServiceExpiresAndPermission({
                activity?.startActivity<SupplierItemEditActivity>("edit" to supplierItemInfo)
            }, onError = {
                activity!!.showPermissionTip()
            }, permissionCode = "新增/编辑/导入供应商")
            // 设置账户信息编辑点击事件
            rootView.account_edit_text.clickCheckServiceExpiresAndPermission({
                activity?.startActivity<SupplierItemEditActivity>("edit" to supplierItemInfo)
            }, onError = {
                activity!!.showPermissionTip()
            }, permissionCode = "新增/编辑/导入供应商")
        }
    }

    override fun showError(error: String, message: Int) {
        loadService.showWithConvertor(3)
    }
}
