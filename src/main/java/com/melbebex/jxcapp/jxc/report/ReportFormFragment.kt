/*
 * Hosts a web page in a CustomWebView and connects it to native screens. initWebView, called from
 * init, does the setup: it wires three callbacks into CustomWebViewClient, restores saved web
 * history or loads the start page, and registers a JS message handler that opens order detail
 * activities. It also installs a chrome client that passes the current user, serialized with Gson,
 * to the page when a load finishes at the root page. All methods share mWebView, so init must run
 * before reload, handleBack or the state callbacks use it.
 */
package com.melbebex.jxcapp.jxc.report

import android.os.Bundle
import android.view.View
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxc.library.view.CustomWebView
import com.melbebex.jxc.library.view.CustomWebViewClient
import com.melbebex.jxcapp.jxc.common.getUser
import com.melbebex.jxcapp.jxc.login.registered.RegisteredActivity
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseOrderDetailActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseReturnOrderDetailActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesReturnOrderDetailActivity
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.fragment_report_form.view.*
import library.core.mvp.base.presenter.ActivityPresenter
import org.jetbrains.anko.startActivity

class ReportFormFragment : BaseFragment<ActivityPresenter>() {

    override fun getLayoutRes() = R.layout.fragment_report_form

    override fun provideView(): View? = rootView

    override fun createPresenter(): ActivityPresenter? = null

    /**
     * Assigned in initWebView from the inflated layout; because it is lateinit, reading it before
     * init runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mWebView: CustomWebView

    override fun init(bundle: Bundle?) {
        initWebView(bundle)
    }

    fun initWebView(savedInstanceState: Bundle?) {
        mWebView = rootView.web_view
        val userInfo = getUser()
        // The user is serialized once here, and the chrome client below captures this string, so
        // every later root-page load sends the same snapshot until initWebView runs again.
        val json = Gson().toJson(userInfo)

        mWebView.setWebViewClient(CustomWebViewClient(method@{
            loadSir?.showWithConvertor(5)
        }, method@{
            // Only a visible fragment changes MainActivity's radio group. canGoBack is read 50 ms
            // after this callback, and the group is shown only when the web view has no back
            // history.
            if (this.isVisible) {
                val activity = activity as MainActivity?
                mWebView.postDelayed({
                    activity?.setRadioGroupVisible(!mWebView.canGoBack())
                }, 50)
            }
        }, method@{
            loadSir?.showWithConvertor(6)
        }))


        // A non-null bundle means the fragment is being recreated, so the saved back/forward
        // history is restored instead of loading the start page again.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState)
        } else {
            mWebView.loadUrl("https://h5.example/index.html#/reportForm")
        }

        // The page sends a key and a result string; a null key or a key with no matching branch
        // leads to no native action.
        mWebView.setOnJsInterface(method@{ key, result ->
            if (key != null) {
                when (key) {
                    "nowVersion" -> {

                    }
                    "logOut" -> {

                    }
                    "smallTicket" -> {

                    }
                    "printSample" -> {

                    }
                    "contactBlue" -> {

                    }
                    "goBuyDetail" -> {
                        if (result.isNotEmpty()) {
                            // result is a JSON-encoded string: for example, "\"12\"" decodes to
                            // 12, which becomes the order_id extra. An empty result starts no
                            // activity.
                            val id = Gson().fromJson<String>(result, String::class.java)
                            activity?.startActivity<PurchaseOrderDetailActivity>("order_id" to id)
                        }
                    }
                    "goSaleDetail" -> {
                        if (result.isNotEmpty()) {
                            val id = Gson().fromJson<String>(result, String::class.java)
                            activity?.startActivity<SalesOrderDetailActivity>("order_id" to id)
                        }
                    }
                    "goBuyReturnDetail" -> {
                        if (result.isNotEmpty()) {
                            val id = Gson().fromJson<String>(result, String::class.java)
                            // Each return detail screen takes the id under its own extra key
                            // rather than order_id.
                            activity?.startActivity<PurchaseReturnOrderDetailActivity>("purchase_return_order_no" to id)
                        }
                    }
                    "goSaleReturnDetail" -> {
                        if (result.isNotEmpty()) {
                            val id = Gson().fromJson<String>(result, String::class.java)
                            activity?.startActivity<SalesReturnOrderDetailActivity>("sales_return_order_code" to id)
                        }
                    }
                    "goRegister" -> {
                        activity?.startActivity<RegisteredActivity>()
                    }
                }
            }
        })

        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a finished load with no back history marks the page successful and calls
                // the page's h5GetCache with the user JSON, placed between single quotes in a
                // javascript: URL.
                if (newProgress == 100) {
                    if (view != null && !view.canGoBack()) {
                        loadSir?.showSuccess()
                        mWebView.loadUrl("javascript:forApp.h5GetCache('$json')")
                    }
                }
            }
        })
    }

    override fun reload() {
        // Reloads the page currently shown, which is not necessarily the start URL.
        mWebView.reload()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Web history is written into the same bundle that comes back through init and
        // onViewStateRestored.
        mWebView.saveState(outState)
    }

    public override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        mWebView.restoreState(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 处理回退功能时，返回JS的回退功能
     */
    fun handleBack(): Boolean {
        // Returns true when the web view handles the back press by moving back in its own history.
        // It returns false at the root page, so the caller handles the press itself.
        return if (mWebView.canGoBack()) {
            mWebView.goBack()
            true
        } else {
            false
        }
    }
}
