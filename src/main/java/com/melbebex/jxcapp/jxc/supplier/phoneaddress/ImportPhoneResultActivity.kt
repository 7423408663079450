/*
 * Shows the outcome of a contact import passed in under the "result" extra. The screen displays
 * the success and failure counts and a table of failed entries topped by a header row. Two
 * controls navigate away: a button back to the supplier list and a toolbar text item that launches
 * FlutterBridgeActivity. No presenter or list view is handed to the base class.
 */
package com.melbebex.jxcapp.jxc.supplier.phoneaddress

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import app.supplier.contact.FailedItemAdapter

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.FlutterBridgeActivity
import com.melbebex.jxcapp.jxc.bean.supplier.FailedItem
import com.melbebex.jxcapp.jxc.bean.supplier.ImportResult
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity

import kotlinx.android.synthetic.main.activity_result_import_phone.*

import library.presenter.ActivityPresenter

import org.jetbrains.anko.startActivity

/**
 *    Desc : 导入结果
 */
class ImportPhoneResultActivity : BaseActivity<ActivityPresenter>() {

    override fun initView(savedInstanceState: Bundle?) {

        mTitleText?.text = "通讯录导入结果"

        val importResult = intent.getParcelableExtra<ImportResult>("result")
        // The summary and failure table are filled only when total, success and failed are all
        // non-null; otherwise both are left as the layout defines them.
        if (importResult != null && importResult.total != null && importResult.success != null && importResult.failed != null) {
            val text =
                "导入成功 <font color='#04D18D'>${importResult.success}</font> 人，导入失败 <font color='#DB3030'>${importResult.failed}</font> 人"
            result_msg.text = Html.fromHtml(text)

            // A null or empty failedList hides the whole failure section.
            if (importResult.failedList.isNullOrEmpty()) {
                fail_container.visibility = View.GONE
            } else {
                fail_container.visibility = View.VISIBLE
                // The list is copied before a header row is inserted at index 0, so three failures
                // give four rows with the column titles first.
                val failedList = importResult.failedList.toMutableList()
                fail_detail.layoutManager =
                    LinearLayoutManager(this)
                failedList.add(
                    0,
                    FailedItem("姓名", "手机号", "失败原因")
                )
                fail_detail.adapter =
                    FailedItemAdapter(
                        this,
                        failedList
                    )
                fail_detail.setHasFixedSize(true)
                fail_detail.isNestedScrollingEnabled = false
            }

        }

        result_back_list.clickWithTrigger {
            startActivity<SupplierListActivity>()
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()

        // Looked up only after super.initTitleBar(); if the toolbar, menu view or text view is
        // absent, the ?. calls skip the remaining steps.
        val menuView = mToolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, menuView?.menu)

        val rightText = menuView?.findViewById<TextView>(R.id.right_text_view)
        rightText?.text = "返回首页"
        // The toolbar text item starts FlutterBridgeActivity with ACTION_RUN as the intent action.
        rightText?.clickWithTrigger {
            val intent =
                Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            startActivity(intent)
        }
    }

    override fun initInjector() {
    }

    /**
     * This screen has no presenter, and getRecyclerView likewise returns null.
     */
    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_result_import_phone
    }

    override fun getRecyclerView(): View? {
        return null
    }
}
