/*
 * Shows the outcome of a contact import from the ImportResult passed in under "result": the
 * success and failure counts, plus a list of failed entries when there are any. There is no
 * presenter and no loadService view. The bottom button opens the supplier list, and the toolbar
 * gets a right-hand text item that opens FlutterBridgeActivity with ACTION_RUN.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity
import base.BasePresenter

import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.FailedItem
import com.melbebex.android.jxc.bean.supplier.ImportResult
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity

import org.jetbrains.anko.startActivity

class ImportPhoneResultActivity : BaseActivity<BasePresenter>() {

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result_import_phone
    }

    override fun onRetry2() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = ""

        val result = intent.getParcelableExtra<ImportResult>("result")
        result?.let {
            // The counts are only shown when all three fields are non-null; otherwise the tip text
            // and failed block keep their layout defaults, and total is checked but never
            // displayed.
            if (it.total !== null && it.success !== null && it.failed !== null) {
                val html = Html.fromHtml("导入成功 <font color='#04D18D'>${it.success}</font> 人，导入失败 <font color='#DB3030'>${it.failed}</font> 人")
                findViewById<AppCompatTextView>(R.id.tip_msg).text = html
                val failedList = it.failedList
                // A null or empty failed list hides the whole failed block, header included.
                if (failedList.isNullOrEmpty()) {
                    findViewById<LinearLayout>(R.id.block_failed_header).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.block_failed_header).visibility = View.VISIBLE
                    // The list is copied so that inserting the extra row leaves the result's own
                    // list unchanged.
                    val copyList = failedList.toMutableList()
                    findViewById<RecyclerView>(R.id.failed_list).layoutManager = LinearLayoutManager(this)
                    // An extra FailedItem is put at position 0, so the adapter always gets one
                    // more row than there are failures; three failures give four rows.
                    copyList.add(0,FailedItem("","",""))
                    findViewById<RecyclerView>(R.id.failed_list).adapter = FailedItemAdapter(this, copyList)
                    findViewById<RecyclerView>(R.id.failed_list).setHasFixedSize(true)
                    // Turning off nested scrolling leaves scroll handling to any scrolling parent
                    // in the layout.
                    findViewById<RecyclerView>(R.id.failed_list).isNestedScrollingEnabled = false
                }
            }
        }

        findViewById<AppCompatButton>(R.id.result_back_list).clickWithTrigger {
            // This screen is not finished here, so it stays on the back stack under the supplier
            // list.
            startActivity<SupplierListActivity>()
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun initToolbar() {
        // The base setup runs first so toolbar is available before the menu is added to it.
        super.initToolbar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, rightMenuView?.menu)
        // The text view is looked up only after the menu is inflated, since it comes from that
        // menu layout.
        val right_text_view = rightMenuView?.findViewById<TextView>(R.id.right_text_view)
        right_text_view?.text = ""
        right_text_view?.clickWithTrigger {
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            startActivity(intent)
        }
    }
}
