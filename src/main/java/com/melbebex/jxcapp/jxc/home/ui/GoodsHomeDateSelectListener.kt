/*
 * Writes a date chosen in the pickerview time picker into the given TextView as a year-month-day
 * string.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期选择
 */
class GoodsHomeDateSelectListener(private val dateView: TextView) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date, v: View) {
        // A new formatter is made on each call; it writes a four-digit year, two-digit month and
        // two-digit day joined by hyphens, using the default locale.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateView.text = formatter.format(date)
    }
}
