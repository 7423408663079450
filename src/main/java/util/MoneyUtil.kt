package util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Exact decimal arithmetic for money and quantities. Doubles go through their decimal string
 * (BigDecimal.valueOf), so 0.1 + 0.2 gives 0.3; rounding is half-up unless a member says
 * otherwise.
 */
object MoneyUtil {

    private const val DEFAULT_DIV_SCALE = 10

    private fun dec(v: Number): BigDecimal = when (v) {
        is BigDecimal -> v
        is Int, is Long, is Short, is Byte -> BigDecimal.valueOf(v.toLong())
        else -> BigDecimal.valueOf(v.toDouble())
    }

    @JvmStatic
    fun add(v1: Double, v2: Double): Double = dec(v1).add(dec(v2)).toDouble()

    @JvmStatic
    fun subtract(v1: Double, v2: Double): Double = dec(v1).subtract(dec(v2)).toDouble()

    /** v1 - v2: the amount by which v1 exceeds v2 (e.g. retail total minus paid total). */
    @JvmStatic
    fun difference(v1: Double, v2: Double): Double = subtract(v1, v2)

    /** The discount given: [retail] minus [paid]. */
    @JvmStatic
    fun calculateDiscount(retail: Double, paid: Double): Double = subtract(retail, paid)

    /** v1 × v2 rounded half-up to [scale] decimals (e.g. price × quantity to cents). */
    @JvmStatic
    fun multiply(v1: Number, v2: Number, scale: Int): Double =
        dec(v1).multiply(dec(v2)).setScale(scale, RoundingMode.HALF_UP).toDouble()

    @JvmStatic
    fun multiply(v1: Double, v2: Double): Double = dec(v1).multiply(dec(v2)).toDouble()

    /** Same as multiply with a scale: the product rounded half-up to [scale] decimals. */
    @JvmStatic
    fun multiplyRounded(v1: Double, v2: Double, scale: Int): Double = multiply(v1, v2, scale)

    /** v1 ÷ v2 rounded half-up to [scale] decimals. */
    @JvmStatic
    fun divide(v1: Double, v2: Double, scale: Int = DEFAULT_DIV_SCALE): Double {
        require(scale >= 0) { "scale must be >= 0" }
        return dec(v1).divide(dec(v2), scale, RoundingMode.HALF_UP).toDouble()
    }

    /**
     * Whole-number division for counts shown in larger units (stock 35000 ÷ 10000 shows "3+w"):
     * the quotient is cut down to [scale] decimals, never rounded up.
     */
    @JvmStatic
    fun divide(v1: Int, v2: Int, scale: Int): Int =
        dec(v1).divide(dec(v2), scale, RoundingMode.DOWN).toInt()

    /** v1 ÷ v2 with the default precision. */
    @JvmStatic
    fun ratio(v1: Double, v2: Double): Double = divide(v1, v2)

    /** v1 × v2 rounded half-up to [scale] decimals. */
    @JvmStatic
    fun roundScale(v1: Number, v2: Number, scale: Int): Double = multiply(v1, v2, scale)
}
