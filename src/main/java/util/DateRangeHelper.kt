package util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Dates (yyyy-MM-dd) for the filter shortcuts of the member screens: a day offset from today, this
 * week (Monday to Sunday), this month and next month, and a year-month (yyyy-MM).
 */
object DateRangeHelper {

    private fun format(calendar: Calendar): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.time)

    /** Today moved by [days] (negative: in the past). */
    @JvmStatic
    fun dateOffset(days: Int): String = format(Calendar.getInstance().apply { add(Calendar.DATE, days) })

    /** [year]-[month] with a two-digit month (month 1 to 12). */
    @JvmStatic
    fun formatYearMonth(year: Int, month: Int): String = String.format(Locale.CHINA, "%04d-%02d", year, month)

    private fun monday(): Calendar = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
    }

    @JvmStatic
    fun thisWeekStart(): String = format(monday())

    @JvmStatic
    fun thisWeekEnd(): String = format(monday().apply { add(Calendar.DATE, 6) })

    @JvmStatic
    fun thisMonthStart(): String = format(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) })

    @JvmStatic
    fun thisMonthEnd(): String = format(Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    })

    @JvmStatic
    fun nextMonthStart(): String = format(Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, 1)
    })

    @JvmStatic
    fun nextMonthEnd(): String = format(Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, 1)
        set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    })
}
