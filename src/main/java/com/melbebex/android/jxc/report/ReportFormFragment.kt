/*
 * Hosts a report H5 page in a CustomWebView and bridges it to native screens. initData builds the
 * web view, which either loads the report route fresh or restores a saved history. The page calls
 * back through the JS interface by function name, and handleJsInterface maps each name to a native
 * activity. When a page with no back history finishes loading, the current user's JSON is pushed
 * into it. The host MainActivity's bottom tab is shown only while the web view cannot go back.
 */
package com.melbebex.android.jxc.report

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import base.BaseFragment
import base.BasePresenter
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.login.registered.RegisteredActivity
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderDetailActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnOrderDetailActivity
import com.melbebex.jxc.library.view.CustomWebView
import com.melbebex.jxc.library.view.CustomWebViewClient
import org.jetbrains.anko.startActivity

class ReportFormFragment : BaseFragment<BasePresenter>() {

    /**
     * Reloads whatever page the web view currently holds, so a retry repeats that page rather than
     * returning to the start route.
     */
    override fun onRetry() {
        mWebView.reload()
    }

    override fun getLoadSirView(): View = rootView

    /**
     * Returns true when the back press was used up by stepping back in web history; false means
     * the caller should handle back itself.
     */
    fun goBackIfPossible(): Boolean {
        val canGoBack = mWebView.canGoBack()
        if (canGoBack) {
            mWebView.goBack()
        }
        return canGoBack
    }

    override fun getLayoutId(): Int = R.layout.fragment_report_form

    override fun createPresenter(): BasePresenter? = null

    /**
     * Assigned in initWebView, so every other member that touches it assumes initData has already
     * run.
     */
    private lateinit var mWebView: CustomWebView

    private fun initWebView(bundle: Bundle?) {
        mWebView = rootView.findViewById(R.id.web_view)
        // The first and third callbacks switch the load service to convertor states 5 and 6; the
        // middle one keeps the bottom tab in step with the web history, and only while the
        // fragment is visible.
        mWebView.webViewClient = CustomWebViewClient({
            loadService?.showWithConvertor(5)
        }, {
            if (isVisible) {
                val mainActivity = activity as MainActivity?
                mWebView.postDelayed({
                    mainActivity?.showBottomTab(!mWebView.canGoBack())
                }, 50)
            }
        }, {
            loadService?.showWithConvertor(6)
        })

        // A null bundle means a first creation, so the report route is loaded; otherwise the saved
        // back and forward list is restored instead of reloading.
        if (null == bundle) {
            mWebView.loadUrl("https://h5.example/index.html#/reportForm")
        } else {
            mWebView.restoreState(bundle)
        }
        mWebView.setOnJsInterface { funName, result ->
            handleJsInterface(funName, result)
        }
        // The user JSON is serialized once here and then reused by the chrome client, so later
        // changes to the current user do not reach the page until the view is built again.
        val gson = Gson()
        val userInfoJson = gson.toJson(findCurrentUser())
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a fully loaded page with no back history gets the success state and the
                // user data; subpages reached by navigation skip both.
                if (newProgress == 100 && view?.canGoBack() == false) {
                    loadService?.showSuccess()
                    // Hand the current user info to the H5 page
                    mWebView.loadUrl("javascript:forApp.h5GetCache('$userInfoJson')")
                }
            }
        })
    }

    /**
     * Dispatches calls from the page by name, and unknown names do nothing. Every detail branch
     * asserts a non-null result and starts nothing for an empty one.
     */
    private fun handleJsInterface(funName: String?, result: String?) {
        when (funName) {
            "goRegister" -> {
                activity?.run {
                    startActivity<RegisteredActivity>()
                }
            }

            "goBuyDetail" -> {
                if (result!!.isNotEmpty()) {
                    // The result arrives as a JSON string literal, so Gson strips its quotes and
                    // escapes; for example, PO001 wrapped in quotes becomes PO001, which is then
                    // passed as the order id.
                    val data = Gson().fromJson(result, String::class.java)
                    activity?.run {
                        startActivity<PurchaseOrderDetailActivity>("order_id" to data)
                    }
                }
            }
            "goSaleDetail" -> {
                if (result!!.isNotEmpty()) {
                    val data = Gson().fromJson(result, String::class.java)
                    activity?.run {
                        startActivity<SalesOrderDetailActivity>("order_id" to data)
                    }
                }
            }
            "goBuyReturnDetail" -> {
                if (result!!.isNotEmpty()) {
                    val data = Gson().fromJson(result, String::class.java)
                    activity?.run {
                        // Each return-detail screen reads its id under its own extra key, unlike
                        // the two order screens, which share order_id.
                        startActivity<PurchaseReturnOrderDetailActivity>("purchase_return_order_no" to data)
                    }
                }
            }
            "goSaleReturnDetail" -> {
                if (result!!.isNotEmpty()) {
                    val data = Gson().fromJson(result, String::class.java)
                    activity?.run {
                        startActivity<SalesReturnOrderDetailActivity>("sales_return_order_code" to data)
                    }
                }
            }
        }
    }

    /**
     * Saving the web view's history here is what lets initWebView and onViewStateRestored rebuild
     * the same page stack after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mWebView.saveState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (null != savedInstanceState) {
            mWebView.restoreState(savedInstanceState)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        initWebView(savedInstanceState)
    }
}
