/*
 * Shows a list of industries fetched by the presenter and hands the one the user taps back to the
 * calling screen. init sets up the RecyclerView with a divider and an adapter that is told the
 * already-selected entry, then asks the presenter for the list. The presenter answers through
 * onGetIndustryListSuccess or onGetIndustryListFailed, which switch the load-service pages laid
 * over rc_industry_list. A tap puts the item under "industry_select" in a RESULT_OK intent and
 * finishes, so the caller has to start this screen for a result to read it.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxcapp.jxc.bean.industry.IndustryInfo
import com.melbebex.jxcapp.jxc.login.registered.adapter.IndustryAdapter

import app.jxc.main.mvp.login.registered.IndustryListPresenter
import app.jxc.main.mvp.login.registered.IndustryListView

import kotlinx.android.synthetic.main.activity_industry.*

class IndustryListActivity : BaseActivity<IndustryListPresenter>(), IndustryListView {

    // Assigned in init before getIndustryList is called, so it is set by the time the success
    // callback uses it.
    lateinit var mAdapter: IndustryAdapter

    override fun createPresenter(): IndustryListPresenter = IndustryListPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_industry

    // The load service's error, no-network and empty pages are drawn in place of this list.
    override fun getLoadServiceView(): View? = rc_industry_list

    override fun initData() {}

    override fun init(bundle: Bundle?) {
        getTitleTextView()?.setText("选择行业")
        rc_industry_list.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(this, RecyclerView.VERTICAL)
        // The !! throws if the divider drawable can't be resolved.
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.linear_layout_divider_line_margin_left)!!)
        rc_industry_list.addItemDecoration(decoration)
        // A missing "selected" extra reaches the adapter as "".
        mAdapter = IndustryAdapter(this, intent.getStringExtra("selected") ?: "", itemClick = { _, item ->
            val intent = Intent()
            intent.putExtra("industry_select", item)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        rc_industry_list.adapter = mAdapter
        getPresenter()?.getIndustryList()
    }

    override fun onGetIndustryListFailed(msg: String?, code: Int) {
        // Code 4 is the only code that gets the no-network page; every other code, including 0,
        // gets the general load-error page.
        if (code == 4) {
            getLoadService()?.showCallback(NoNetCallback::class.java)
        } else {
            getLoadService()?.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun onGetIndustryListSuccess(industries: List<IndustryInfo>?) {
        // showSuccess runs first. A null or empty list then switches to the convertor's page for 0
        // and leaves the adapter's previous rows untouched.
        getLoadService()?.showSuccess()
        if (industries.isNullOrEmpty()) {
            getLoadService()?.showWithConvertor(0)
        } else {
            mAdapter.replaceData(industries)
        }
    }
}
