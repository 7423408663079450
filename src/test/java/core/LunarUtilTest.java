package core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import util.LunarUtil;

/** Member birthdays kept in the lunar calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarUtilTest {

    @Test
    public void solarDatesTurnIntoLunarDates() {
        assertEquals("2024-01-01", LunarUtil.solarToLunar("2024-02-10"));
        assertEquals("2023-闰02-01", LunarUtil.solarToLunar("2023-03-22"));
        assertEquals("2023-12-30", LunarUtil.solarToLunar("2024-02-09"));
        assertEquals("", LunarUtil.solarToLunar("not a date"));
    }
}
