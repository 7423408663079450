package util

import android.icu.util.ChineseCalendar
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Solar (Gregorian) to lunar (Chinese calendar) dates for member birthdays, through Android's ICU
 * ChineseCalendar. The lunar date is written like the solar one, "yyyy-MM-dd" (the year is the
 * Gregorian year in which that lunar year starts); a leap month is written with a leading "闰"
 * before the month ("2020-闰04-10").
 */
object LunarUtil {

    /** [solar] "yyyy-MM-dd" as its lunar date, or "" when it cannot be read. */
    @JvmStatic
    fun solarToLunar(solar: String): String {
        val date = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(solar)
        } catch (e: Exception) {
            null
        } ?: return ""
        val chinese = ChineseCalendar()
        chinese.time = date
        // ICU counts Chinese years from 2637 BCE; the lunar year N starts in Gregorian year N - 2637.
        val year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637
        val month = chinese.get(ChineseCalendar.MONTH) + 1
        val leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1
        val day = chinese.get(ChineseCalendar.DAY_OF_MONTH)
        return String.format(Locale.CHINA, "%04d-%s%02d-%02d", year, if (leap) "闰" else "", month, day)
    }

    @JvmStatic
    fun convertSolarToLunar(solar: String): String = solarToLunar(solar)
}
