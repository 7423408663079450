/*
 * Shows a list of industries and hands the one the user taps back to the activity that started it.
 * initData builds the list and its adapter, marking the value passed in the "selected" extra, then
 * asks the presenter to load. The presenter answers through onIndustriesLoaded or onRequestError.
 * A tap puts the chosen IndustryInfo under "industry_select" in an OK result and closes the
 * screen.
 */
package com.melbebex.android.jxc.login.registered

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.android.jxc.login.registered.adapter.IndustryAdapter
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import compat.ColorCompat

class IndustryListActivity : BaseActivity<IndustryPresenter>(), IndustryListView {

    /**
     * Assigned in initData before the load request, so onIndustriesLoaded can use it; reading it
     * any earlier would throw.
     */
    lateinit var mAdapter: IndustryAdapter

    override fun getLayoutId(): Int = R.layout.activity_industry

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "选择行业"
        findViewById<RecyclerView>(R.id.rv).layoutManager =
            LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.rv).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            ).apply {
                // The !! throws if the divider drawable cannot be loaded.
                ColorCompat.getDrawable(
                    this@IndustryListActivity,
                    R.drawable.linear_layout_divider_line_margin_left
                )!!.let {
                    setDrawable(it)
                }
            })

        // A missing extra becomes an empty string, which the adapter receives as the selected
        // value.
        val selected = intent.getStringExtra("selected") ?: ""

        mAdapter = IndustryAdapter(this, selected, itemClick = { pos, industryInfo ->
            val i = Intent()
            i.putExtra("industry_select", industryInfo)
            setResult(Activity.RESULT_OK, i)
            finish()
        })

        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

        presenter?.loadIndustries()
    }

    override fun createPresenter(): IndustryPresenter = IndustryPresenter(this)

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? = findViewById<RecyclerView>(R.id.rv)

    override fun onIndustriesLoaded(industries: List<IndustryInfo>?) {
        // Success is shown first. A null or empty list then switches to convertor state 0, and the
        // adapter is left with the rows it already had.
        loadService?.showSuccess()

        if (industries.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            mAdapter.updateData(industries)
        }
    }

    override fun onRequestError(msg: String?, code: Int) {
        // 网络异常时显示断网界面
        when (code) {
            4 -> loadService?.showCallback(NoNetCallback::class.java)
            else -> loadService?.showCallback(LoadErrorCallback::class.java)
        }
    }

}
