/*
 * Runs a search screen that either opens straight into a search for a scanned code passed in the
 * intent, or first shows the user's search history. Typing a query, tapping a history entry or
 * pulling to refresh all go through the refresh layout, whose refresh and load-more callbacks call
 * search with the shared pageNum counter. The presenter answers through showSearchResult,
 * onSearchFailed, showHistory and onHistoryCleared. A result type of 1 fills the goods adapter and
 * any other type fills the orders adapter. scanCode stays set until the search box is cleared, and
 * while it is set results are matched back to the scanned code to fill the box.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.lib.common.rxbus.RxBus
import app.base.main.module.home.presenter.HomeSearchPresenter
import app.base.main.module.home.view.SearchView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.home.HomeHistoryBean
import com.melbebex.jxcapp.jxc.bean.home.HomeSearchBean
import com.melbebex.jxcapp.jxc.bean.home.SearchResultItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.home.adapter.SearchGoodsResultAdapter
import com.melbebex.jxcapp.jxc.home.adapter.SearchHistoryAdapter
import com.melbebex.jxcapp.jxc.home.adapter.SearchOrdersResultAdapter
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_home_search.*
import org.jetbrains.anko.startActivity

class HomeSearchActivity : BaseActivity<HomeSearchPresenter>(), SearchView {


    /**
     * Read once in init; its user id is the only field sent with history requests.
     */
    private var currentUser: User? = null
    private lateinit var mHistoryAdapter: SearchHistoryAdapter
    private lateinit var mGoodsAdapter: SearchGoodsResultAdapter
    private lateinit var mOrdersAdapter: SearchOrdersResultAdapter

    /**
     * Assigned in subscribeRxBus during init and disposed in onDestroy.
     */
    private lateinit var mDisposable: Disposable
    /**
     * Comes from the "scan_code" intent extra and is set back to null when the search box becomes
     * empty; a non-null value makes result handling rewrite the search box.
     */
    private var scanCode: String? = null
    /**
     * Holds the next page to request, not the last one loaded: it goes back to 1 on refresh or
     * clearing and rises only after a non-empty page arrives.
     */
    private var pageNum: Int = 1
    private var pageSize: Int = 15

    override fun getLayoutId(): Int {
        return R.layout.activity_home_search
    }

    override fun getContentView(): View {
        return content_layout
    }

    override fun useToolbar(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun init(savedInstanceState: Bundle?) {
        // With a scan code the history is never loaded and the result list shows at once; without
        // one only the history request runs.
        scanCode = intent.getStringExtra("scan_code")

        currentUser = getCurrentUser()

        initView()
        initRecyclerView()
        if (scanCode.isNullOrEmpty()) {
            requestHistory(true)
        }
        initRefreshListener()
        subscribeRxBus()

        if (!scanCode.isNullOrEmpty()) {
            history_list.visibility = View.GONE
            refresh_layout.visibility = View.VISIBLE
            search(scanCode, pageNum, pageSize)
        }
    }

    override fun createPresenter(): HomeSearchPresenter {
        return HomeSearchPresenter(this)
    }

    override fun showToast(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initView() {
        back_text_view.click {
            finish()
        }

        search_edit.setButtonPadding(5f)
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        search_edit.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search starts through resetSearchView's autoRefresh, which triggers
                // onRefresh and so also resets pageNum to 1.
                resetSearchView()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            false
        }

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the box brings back the history and drops scanCode, so later results
                // are no longer matched against the old scan.
                if (s.toString().isEmpty()) {
                    mLoadSir?.showSuccess()
                    requestHistory(false)
                    history_list.visibility = View.VISIBLE
                    refresh_layout.visibility = View.GONE
                    pageNum = 1
                    scanCode = null
                }
            }

        })
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        history_list.layoutManager = layoutManager

        // When the callback's first two arguments are equal it asks the presenter to clear the
        // history; otherwise the tapped text fills the box with the cursor at its end, and a fresh
        // search starts.
        mHistoryAdapter = SearchHistoryAdapter(this, { position, type, historyText ->
            if (position == type) {
                loadHistory()
            } else {
                historyText?.let {
                    search_edit.setText(it)
                    search_edit.setSelection(it.length)
                    resetSearchView()
                }
            }
        })
        history_list.adapter = mHistoryAdapter

        val layoutManager2 = LinearLayoutManager(this)
        result_list.layoutManager = layoutManager2
        // Both result adapters are built here but are only attached to result_list by
        // showSearchResult, once the result type is known.
        mGoodsAdapter = SearchGoodsResultAdapter(this, { _, model ->
            startActivity<GoodsDetailActivity>(Pair("goods_code", model?.goodsCode))
        })

        mOrdersAdapter = SearchOrdersResultAdapter(this, { _, model ->
            startActivity<SalesOrderDetailActivity>(Pair("order_id", model?.id))
        })
    }

    private fun initRefreshListener() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more sends the current pageNum unchanged, because showSearchResult already
                // advanced it after the previous page.
                val text = search_edit.text.toString().trim()
                search(text, pageNum, pageSize)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                val text = search_edit.text.toString().trim()
                search(text, pageNum, pageSize)
            }
        })
    }

    private fun resetSearchView() {
        // Detaching the adapter clears the old results on screen before the refresh brings in new
        // ones.
        result_list.adapter = null
        history_list.visibility = View.GONE
        refresh_layout.visibility = View.VISIBLE
        refresh_layout.autoRefresh()
    }


    private fun subscribeRxBus() {
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { })
    }

    private fun loadHistory() {
        val body = mutableMapOf<String, Any?>().apply {
            // apply runs even when any part of the chain is null, so the map always holds a
            // "userId" key, whose value may be null.
            currentUser?.userInfo?.userId.apply {
                put("userId", this)
            }
        }
        // Despite this method's name, it is the presenter's clearHistory call that is made here.
        mPresenter?.clearHistory(body)
    }

    private fun requestHistory(showLoading: Boolean) {
        val body = mutableMapOf<String, Any?>().apply {
            currentUser?.userInfo?.userId.apply {
                put("userId", this)
            }
        }
        mPresenter?.queryHistory(body, showLoading)
    }

    override fun showHistory(history: List<HomeHistoryBean>?) {
        mLoadSir?.showSuccess()
        history?.let {
            // A null or empty history leaves the adapter's current entries in place.
            if (it.isNotEmpty()) {
                mHistoryAdapter.updateData(it)
            }
        }
    }

    override fun onHistoryCleared() {
        Toast.makeText(this, getString(R.string.clear_success), Toast.LENGTH_SHORT).show()
        mHistoryAdapter.clearHistory()
    }


    private fun search(keyWords: String?, pageNum: Int, pageSize: Int) {
        mLoadSir?.showSuccess()
        // Clearing focus stops the box from keeping the cursor while results load; typed text is
        // left as it is.
        search_edit.clearFocus()
        val body = mutableMapOf<String, Any?>().apply {
            put("keyWords", keyWords)
            put("pageNum", pageNum)
            put("pageSize", pageSize)
        }
        mPresenter?.search(body)
    }

    override fun showSearchResult(searchBean: HomeSearchBean?) {
        mLoadSir?.showSuccess()
        val result = searchBean?.list?.records
        val resultType = searchBean?.resultType
        when (resultType) {
            1 -> {
                // Only on the first page of a scan, with exactly one goods record, does the box
                // take the matched code: for example, a scan equal to the item's article number
                // shows that article number.
                if (pageNum == 1 && !scanCode.isNullOrEmpty() && result != null && result.size == 1) {
                    val matchResult: String? = result[0].matchSearchText()
                    search_edit.setText(matchResult)
                    search_edit.setSelection(matchResult?.length ?: 0)
                }
            }
            else -> {
                // For other result types the raw scan code fills the box, but only if the user
                // hasn't typed anything.
                if (scanCode != null && search_edit.text.toString().isEmpty()) {
                    search_edit.setText(scanCode)
                    search_edit.setSelection(scanCode?.length ?: 0)
                }
            }
        }
        if (!result.isNullOrEmpty()) {
            when (resultType) {
                1 -> {
                    // The adapter is swapped only on the first page, so load-more pages are
                    // appended to the list that is already showing; the second argument tells the
                    // adapter whether this is that first page.
                    if (pageNum == 1) {
                        result_list.adapter = mGoodsAdapter
                    }
                    mGoodsAdapter.updateData(result, pageNum == 1)
                }
                else -> {
                    if (pageNum == 1) {
                        result_list.adapter = mOrdersAdapter
                    }
                    mOrdersAdapter.updateData(result, pageNum == 1)
                }
            }

            // For example, after page 1 succeeds pageNum becomes 2, so the next load-more asks for
            // page 2.
            pageNum++
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        } else {
            // An empty first page shows state 1 through mLoadSir; an empty later page marks the
            // list as having no more data.
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                mLoadSir?.showWithConvertor(1)
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    override fun onSearchFailed(message: String?, code: Int) {
        // A failed first page shows the state for the error code and puts the scan code back in
        // the box; a failed later page ends load-more as unsuccessful and keeps pageNum, so a
        // retry asks for the same page again.
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            mLoadSir?.showWithConvertor(code)
            if (!scanCode.isNullOrEmpty()) {
                search_edit.setText(scanCode)
                search_edit.setSelection(scanCode?.length ?: 0)
            }
        } else {
            refresh_layout.finishLoadMore(false)
        }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy ends the bus subscription while the activity still
        // exists.
        mDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Tries matches in a fixed order and returns the first hit: the item's barcode, then its
     * article number, then a print-code rule, then each SKU in the same way; if nothing matches,
     * the scan code itself is returned.
     */
    private fun SearchResultItem?.matchSearchText(): String? {
        if (scanCode == this?.barcode) {
            return this?.barcode
        }

        if (scanCode == this?.articleNumber) {
            return this?.articleNumber
        }

        // Print-code rule: the scan must contain the print code and be exactly one character
        // longer. A 4-character scan containing a 3-character print code gives 4 - 3 = 1 and
        // returns the item's barcode, or "" if the item has no barcode.
        if (scanCode?.contains(this?.sysPrintCode ?: "") == true) {
            if ((scanCode?.length ?: 0) - (this?.sysPrintCode?.length ?: 0) == 1) {
                return this?.barcode ?: ""
            }
        }

        // Match against the codes of the item's SKUs
        this?.skuList?.forEach {
            if (scanCode == it?.barcode) {
                return it?.barcode
            }
            if (scanCode == it?.articlenumber) {
                return it?.articlenumber
            }

            // Unlike the item-level rule, a SKU match returns the SKU barcode as it is, so the
            // result may be null.
            if (scanCode?.contains(it?.sysSkuPrintCode ?: "") == true) {
                if ((scanCode?.length ?: 0) - (it?.sysSkuPrintCode?.length ?: 0) == 1) {
                    return it?.barcode
                }
            }
        }

        return scanCode
    }

    override fun showError(message: String?, errorCode: Int) {
        // Unlike showToast, this also switches the mLoadSir state using the error code before the
        // message is shown.
        mLoadSir?.showWithConvertor(errorCode)
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

}
