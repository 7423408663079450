/*
 * Drives a search screen that shows the user's past keywords when no code is passed in, and
 * otherwise searches right away for the code given in the intent extra "scan_code". Searches go to
 * SearchPresenter as a keyword/page/size map, and the presenter calls back through the
 * HomeSearchView methods. Those callbacks pick a goods or orders adapter from the result type,
 * page the list, and drive the refresh layout's state. The pageNum and searchCode fields are
 * shared by the input listeners, the refresh callbacks and the result callbacks, so each of them
 * changes the others' behaviour.
 */
package com.melbebex.android.jxc.home.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean
import com.melbebex.android.jxc.bean.home.SearchResultItem
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.home.adapter.SearchGoodsResultAdapter
import com.melbebex.android.jxc.home.adapter.SearchHistoryAdapter
import com.melbebex.android.jxc.home.adapter.SearchOrdersResultAdapter
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import app.goods.mvp.HomeSearchView

import app.goods.presenter.SearchPresenter

import base.BaseActivity

import com.melbebex.jxc.library.rxbus.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_home_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HomeSearchActivity : BaseActivity<SearchPresenter>(), HomeSearchView {

    private lateinit var disposable: Disposable

    private lateinit var historyAdapter: SearchHistoryAdapter

    private lateinit var goodsAdapter: SearchGoodsResultAdapter

    private lateinit var ordersAdapter: SearchOrdersResultAdapter

    private var user: User? = null

    /**
     * Next page to request, starting at 1; set back to 1 by a pull-to-refresh or by emptying the
     * input, and advanced only after a non-empty page arrives.
     */
    private var pageNum = 1

    private var pageSize = 15

    /**
     * Code passed in through the intent; set to null once the user empties the input, so later
     * results stop writing it into the field.
     */
    private var searchCode: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        searchCode = intent.getStringExtra("scan_code")
        user = findCurrentUser()
        initViews()
        initRecyclerViews()
        // History is loaded only when no code was passed in; with a code, the history list is
        // hidden and page 1 is searched directly.
        if (searchCode.isNullOrEmpty()) {
            requestHistory(true)
        }
        initRefresh()
        subscribeRxBus()
        if (!searchCode.isNullOrEmpty()) {
            rv_search_history.visibility = View.GONE
            srl_result.visibility = View.VISIBLE
            search(searchCode!!, pageNum, pageSize)
        }
    }

    override fun isToolbarEnabled(): Boolean {
        return false
    }

    override fun getLoadSirView(): View {
        return rl_err
    }

    override fun onRetry2() {

    }

    override fun createPresenter(): SearchPresenter? {
        return SearchPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_home_search
    }

    private fun subscribeRxBus() {
        disposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
            }
    }

    override fun showClearHistoryError(message: String?) {
        message?.let {
            toast(it)
        }
    }

    override fun showSearchResult(bean: HomeSearchBean?) {
        loadService?.showSuccess()

        val records = bean?.list?.records
        when (bean?.resultType) {
            1 -> {
                // Only on the first goods page of a scan search with exactly one record, the field
                // is rewritten to the code that matched, with the cursor at its end.
                if (pageNum == 1 && !searchCode.isNullOrEmpty() && records?.size == 1) {
                    val singleRecord = records[0]
                    val code = findMatchingCode(singleRecord)
                    goods_search.setText(code)
                    goods_search.setSelection(code?.length ?: 0)
                }
            }
            else -> {
                // For any other result type, an empty field is filled with the scanned code, so
                // the user can see what was searched.
                val scannedCode = searchCode
                if (scannedCode != null && goods_search.text.toString().isEmpty()) {
                    goods_search.setText(scannedCode)
                    goods_search.setSelection(scannedCode.length)
                }
            }
        }

        // An empty first page shows the empty state through convertor 1; an empty later page marks
        // the list as having no more data and leaves pageNum as it is.
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                srl_result.finishRefresh()
                loadService?.showWithConvertor(1)
            } else {
                srl_result.finishLoadMoreWithNoMoreData()
            }
        } else {
            if (bean?.resultType != 1) {
                // The adapter is attached only on page 1, so later pages are added to the same
                // adapter; updateData is told whether this is the first page.
                if (pageNum == 1) {
                    rv_search_result.adapter = ordersAdapter
                }
                ordersAdapter.updateData(records, pageNum == 1)
            } else {
                if (pageNum == 1) {
                    rv_search_result.adapter = goodsAdapter
                }
                goodsAdapter.updateData(records, pageNum == 1)
            }
            // Page 1 with records moves pageNum to 2, so the next load-more asks for page 2.
            pageNum++
            srl_result.finishLoadMore()
            srl_result.finishRefresh()
        }
    }

    override fun showSearchError(message: String?, status: Int) {
        // A failed first page shows the error state and restores the scanned code in the field. A
        // failed later page ends load-more unsuccessfully, and since pageNum has not moved, the
        // next load-more asks for the same page again.
        if (pageNum == 1) {
            srl_result.finishRefresh()
            loadService?.showWithConvertor(status)
            if (!searchCode.isNullOrEmpty()) {
                goods_search.setText(searchCode)
                goods_search.setSelection(searchCode?.length ?: 0)
            }
        } else {
            srl_result.finishLoadMore(false)
        }
    }

    override fun showHistoryError(message: String?, status: Int) {
        loadService?.showWithConvertor(status)
        message?.let {
            toast(it)
        }
    }

    override fun showSearchHistory(list: List<HomeHistoryBean>?) {
        loadService?.showSuccess()
        list?.let {
            if (it.isNotEmpty()) {
                historyAdapter.setHistoryList(it)
            }
        }
    }

    override fun clearSearchHistory() {
        toast(getString(R.string.clear_success))
        historyAdapter.clearHistory()
    }

    override fun onDestroy() {
        // disposable is lateinit and is only set in subscribeRxBus, so initData must have run
        // before the activity is destroyed.
        disposable.dispose()
        super.onDestroy()
    }

    private fun initViews() {
        back_text_view.click {
            finish()
        }

        goods_search.setButtonPadding(5f)

        // The keyboard's search action clears the old results and starts a refresh that runs the
        // search, then hides the soft keyboard. Returning true consumes the action; any other
        // action is passed on.
        goods_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                resetResultViews()
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(
                        goods_search.applicationWindowToken,
                        0
                    )
                }
                true
            } else {
                false
            }
        }

        goods_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the input goes back to the history view, reloads history with isFirst
                // false, and resets paging and the scan code so that the next search starts clean.
                if (s.toString().isEmpty()) {
                    loadService?.showSuccess()
                    requestHistory(false)
                    rv_search_history.visibility = View.VISIBLE
                    srl_result.visibility = View.GONE
                    pageNum = 1
                    searchCode = null
                }
            }
        })
    }

    private fun initRecyclerViews() {
        val historyLayoutManager = LinearLayoutManager(this)
        rv_search_history.layoutManager = historyLayoutManager
        // The callback gets the tapped position and the clear-row position. If they are equal, the
        // history is cleared on the server. Otherwise the tapped keyword is put in the field and a
        // new search starts.
        historyAdapter = SearchHistoryAdapter(this, { position, clearPosition, keyWords ->
            if (position == clearPosition) {
                requestClearHistory()
            } else {
                keyWords?.let {
                    goods_search.setText(it)
                    goods_search.setSelection(it.length)
                    resetResultViews()
                }
            }
        })
        rv_search_history.adapter = historyAdapter

        val resultLayoutManager = LinearLayoutManager(this)
        rv_search_result.layoutManager = resultLayoutManager
        // A tapped goods row opens its detail screen with its goods code, and a tapped order row
        // opens its detail screen with its id.
        goodsAdapter = SearchGoodsResultAdapter(this, { _, item ->
            startActivity<GoodsDetailActivity>("goods_code" to (item?.goodsCode))
        })
        ordersAdapter = SearchOrdersResultAdapter(this, { _, item ->
            startActivity<SalesOrderDetailActivity>("order_id" to (item?.id))
        })
    }

    private fun initRefresh() {
        srl_result.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more searches the trimmed current text with the stored pageNum. Refresh
                // first sets pageNum back to 1.
                search(goods_search.text.toString().trim(), pageNum, pageSize)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                search(goods_search.text.toString().trim(), pageNum, pageSize)
            }

        })
    }

    private fun resetResultViews() {
        rv_search_result.adapter = null
        rv_search_history.visibility = View.GONE
        srl_result.visibility = View.VISIBLE
        // Triggers onRefresh, which runs the search
        srl_result.autoRefresh()
    }

    /**
     * The parameters hide the fields of the same name, so the call site decides which page is
     * requested.
     */
    private fun search(keyWords: String, pageNum: Int, pageSize: Int) {
        loadService?.showSuccess()
        goods_search.clearFocus()
        val map = mutableMapOf<String, Any>()
        map["keyWords"] = keyWords
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        presenter?.searchGoods(map)
    }

    private fun requestHistory(isFirst: Boolean) {
        val map = mutableMapOf<String, Any?>()
        // userId is null when there is no current user or user info; the map accepts null values.
        map["userId"] = user?.userInfo?.userId
        presenter?.loadHistory(map, isFirst)
    }

    private fun requestClearHistory() {
        val map = mutableMapOf<String, Any?>()
        map["userId"] = user?.userInfo?.userId
        presenter?.clearHistory(map)
    }

    /**
     * Returns the code of the item, or of one of its SKUs, that the search code refers to;
     * falls back to the search code itself.
     */
    private fun findMatchingCode(item: SearchResultItem?): String? {
        // The result starts as the scanned code, and each check is tried in turn. The item's
        // barcode or article number is kept on an exact match. Next comes the item's print code:
        // the scan must contain it and be exactly one character longer, so with a 10-character
        // print code an 11-character scan containing it matches and a 12-character one does not.
        // Failing that, each SKU is checked in list order by the same three rules, and the first
        // SKU that matches returns at once.
        val scannedCode = searchCode
        var result = scannedCode
        if (scannedCode == item?.barcode) {
            result = item?.barcode
        } else {
            if (scannedCode == item?.articleNumber) {
                result = item?.articleNumber
            } else {
                if (scannedCode?.contains(item?.sysPrintCode ?: "") == true && scannedCode.length - (item?.sysPrintCode?.length
                        ?: 0) == 1
                ) {
                    // A print-code match on the item returns the item's barcode, not the scanned
                    // text.
                    result = item?.barcode ?: ""
                } else {
                    item?.skuList?.forEach {
                        if (scannedCode == it?.barcode) {
                            return it?.barcode
                        }
                        if (scannedCode == it?.articlenumber) {
                            return it?.articlenumber
                        }
                        if (scannedCode?.contains(it?.sysSkuPrintCode ?: "") == true && scannedCode.length - (it?.sysSkuPrintCode?.length
                                ?: 0) == 1
                        ) {
                            return it?.barcode
                        }
                    }
                }
            }
        }
        // Reached when an item-level rule matched or no SKU matched; in the latter case this is
        // still the scanned code.
        return result
    }
}
