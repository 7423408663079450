/*
 * Writes the date picked in a time picker into the TextView it was built with, formatted as
 * year-month-day text that StockSearchActivity's filter form later reads back.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 *  日期选择监听
 */
class DateSelectListener(
    private val textView: TextView
) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        val spf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        textView.text = spf.format(date)
    }
}
