/*
 * Shows a list of banks and returns the one the user taps to the calling screen as an activity
 * result. initView builds the list, reads the current choice from the "bank_selected" extra, and
 * creates the adapter before asking the presenter to load. The presenter replies through
 * showBankList on success or showLoadState on failure, and both switch the loadSir page state.
 * mAdapter is assigned before loadBankList is called because showBankList writes into it.
 */
package com.melbebex.jxcapp.jxc.supplier.form.bank

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import c.h.f.ContextCompat
import c.r.d.DividerItemDecoration
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxcapp.jxc.bean.supplier.BankInfo
import e.e.b.ViewIds
import e.e.b.d.j.d.f.BankListPresenter
import e.e.b.d.j.d.f.BankListView

/**
 * @Description 银行选择
 */
class BankListActivity : BaseActivity<BankListPresenter>(), BankListView {

    private lateinit var mAdapter: BankListAdapter

    override fun getLayoutId(): Int = R.layout.activity_bank

    override fun initData() { }

    override fun initView(savedInstanceState: Bundle?) {

        //设置标题
        titleTextView?.text = "选择开户银行"

        val bankRc = findViewById<RecyclerView>(ViewIds.rc_bank_list)

        bankRc.layoutManager = LinearLayoutManager(this)
        val divideLine = DividerItemDecoration(this, 1)
        // The divider drawable is force-unwrapped, so a missing resource throws here instead of
        // leaving the list without dividers.
        divideLine.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.linear_layout_divider_line_margin_left
            )!!
        )
        bankRc.addItemDecoration(divideLine)

        // When the extra is absent the adapter gets an empty string to compare row labels against.
        val selected = intent.getStringExtra("bank_selected") ?: ""

        // A tap puts the chosen BankInfo under "request_arg_0", sets RESULT_OK and closes the
        // screen, so only one bank can be picked.
        mAdapter = BankListAdapter(this, selected) { _, item ->
            val data = Intent()
            data.putExtra("request_arg_0", item)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        bankRc.adapter = mAdapter

        presenter?.loadBankList()
    }

    override fun createPresenter(): BankListPresenter = BankListPresenter(this)

    override fun showBankList(banks: MutableList<BankInfo>?) {
        // The success state is set first, and a null or empty list then replaces it with the
        // converter page.
        loadSir?.showSuccess()
        if (banks.isNullOrEmpty()) {
            loadSir?.showWithConvertor(0)
        } else {
            mAdapter.replaceData(banks)
        }
    }

    override fun getRecyclerView(): View = findViewById<RecyclerView>(ViewIds.rc_bank_list)

    /**
     * 显示加载错误
     */
    override fun showLoadState(tip: String?, statusCode: Int) {
        // Only status 4 shows the no-network page; every other code shows the general load error
        // page, and the tip text is not used.
        if (statusCode == 4){
            loadSir?.showCallback(NoNetCallback::class.java)
        }else {
            loadSir?.showCallback(LoadErrorCallback::class.java)
        }
    }
}
