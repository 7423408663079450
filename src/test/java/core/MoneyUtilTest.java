package core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.MoneyUtil;

/** The money arithmetic that the cash register, purchase and return totals rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoneyUtilTest {

    @Test
    public void decimalArithmeticRoundsHalfUpAndCountsCutDown() {
        // Sums and differences are exact in decimal, not in binary doubles.
        assertEquals(0.3, MoneyUtil.add(0.1, 0.2), 0.0);
        assertEquals(0.01, MoneyUtil.subtract(10.0, 9.99), 0.0);
        // Line totals: price × quantity rounded half-up to cents.
        assertEquals(59.97, MoneyUtil.multiply(19.99, 3, 2), 0.0);
        assertEquals(1.01, MoneyUtil.multiply(1.005, 1, 2), 0.0);
        // A discount of 8.5 (tenths) is the factor 0.85.
        assertEquals(0.85, MoneyUtil.divide(8.5, 10.0, 10), 0.0);
        assertEquals(84.15, MoneyUtil.multiplyRounded(99.0, 0.85, 2), 0.0);
        // Stock shown in ten-thousands ("3+w") never rounds up.
        assertEquals(3, MoneyUtil.divide(39999, 10000, 0));
    }
}
