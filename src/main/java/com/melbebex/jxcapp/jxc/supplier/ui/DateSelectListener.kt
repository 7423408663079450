/*
 * Writes the date chosen in a picker dialog into the given TextView as year-month-day text,
 * formatted with the device's default locale each time a date is confirmed.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateSelectListener(private val textView: TextView) : OnTimeSelectListener {
    override fun onTimeSelect(date: Date?, v: View?) {
        val simpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        textView.text = simpleDateFormat.format(date)
    }
}
