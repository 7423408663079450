/*
 * Screen that lets the user pick an opening bank from a server-loaded list and returns the choice
 * to the caller. The caller's current choice arrives in the "bank_selected" extra and is passed to
 * BankListAdapter so that row shows a check mark. Tapping any row puts that BankInfo under
 * "request_arg_0", sets RESULT_OK and closes the screen. BankListPresenter loads the data after
 * the adapter is attached and reports back through showList or showError, which switch the
 * loadService state shown over rvBank.
 */
package com.melbebex.android.jxc.supplier.form.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.BankInfo
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import kotlinx.android.synthetic.main.activity_bank.*

class BankListActivity : BaseActivity<BankListPresenter>(), BankListView {

    private lateinit var mAdapter: BankListAdapter
    override fun getLayoutId(): Int = R.layout.activity_bank

    override fun createPresenter(): BankListPresenter {
        return BankListPresenter(this)
    }

    override fun getLoadSirView(): View {
        return rvBank
    }

    override fun onRetry2() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "选择开户银行"
        rvBank.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.linear_layout_divider_line_margin_left)!!)
        rvBank.addItemDecoration(itemDecoration)

        val bankSelected = intent.getStringExtra("bank_selected") ?: ""
        mAdapter = BankListAdapter(
            this,
            bankSelected,
            itemClick = { position, bankInfo ->
                val resultIntent = Intent()
                resultIntent.putExtra("request_arg_0", bankInfo)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        )
        rvBank.adapter = mAdapter

        // This runs after mAdapter is assigned because showList calls replaceData on it, and
        // reading the lateinit field before assignment would throw.
        mPresenter?.loadBankList()
    }


    override fun showList(list: List<BankInfo>?) {
        loadService?.showSuccess()
        // showSuccess runs first so that a non-empty result shows the list, while a null or empty
        // result then switches to convertor state 0 instead.
        if (list.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            mAdapter.replaceData(list)
        }
    }

    override fun showError(msg: String?, code: Int) {
        // code 4: no network connection
        if (code == 4) {
            loadService?.showCallback(NoNetCallback::class.java)
        } else {
            loadService?.showCallback(LoadErrorCallback::class.java)
        }
    }
}
