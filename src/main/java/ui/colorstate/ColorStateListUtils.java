/*
 * Builds tint colour state lists by sampling an existing ColorStateList for a set of state arrays.
 * The API check runs once in the static block. It decides both the list shape in createTintList
 * and whether getColorForState doubles the sampled alpha.
 */
package ui.colorstate;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;
import androidx.core.graphics.ColorUtils;

public class ColorStateListUtils {
    public static final boolean isLollipop;

    static {
        isLollipop = Build.VERSION.SDK_INT >= 21;
    }

    public static ColorStateList createTintList(ColorStateList color) {
        if (isLollipop) {
            // On API 21 and above only two entries remain: selected views get the colour sampled
            // for stateActivated, and the StateSet.NOTHING entry gets the colour sampled for
            // stateEmpty, both with doubled alpha.
            int[][] states = {stateSelected, StateSet.NOTHING};
            int selected = getColorForState(color, stateActivated);
            int normal = getColorForState(color, stateEmpty);
            return new ColorStateList(states, new int[]{selected, normal});
        } else {
            int[][] states = {stateActivated, stateEnabled, stateChecked, stateDragged, stateSelected,
                    stateEmpty, stateFocused, statePressed, stateHovered, StateSet.NOTHING};
            int c0 = getColorForState(color, states[0]);
            int c1 = getColorForState(color, states[1]);
            int c2 = getColorForState(color, states[2]);
            int c3 = getColorForState(color, states[3]);
            // Entries 4 and 9 are fixed at 0, fully transparent, rather than sampled.
            int c4 = 0;
            int c5 = getColorForState(color, states[5]);
            int c6 = getColorForState(color, states[6]);
            int c7 = getColorForState(color, states[7]);
            int c8 = getColorForState(color, states[8]);
            int c9 = 0;
            int[] colors = {c0, c1, c2, c3, c4, c5, c6, c7, c8, c9};
            return new ColorStateList(states, colors);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int doubleAlpha(int color) {
        return ColorUtils.setAlphaComponent(color, Math.min(2 * Color.alpha(color), 255));
    }

    public static final int[] stateEmpty = {};
    public static final int[] stateFocused = {};
    public static final int[] statePressed = {};
    public static final int[] stateHovered = {};
    public static final int[] stateActivated = {};
    public static final int[] stateEnabled = {};
    public static final int[] stateChecked = {};
    public static final int[] stateDragged = {};
    public static final int[] stateSelected = {android.R.attr.state_selected};

    public static int getColorForState(ColorStateList color, int[] state) {
        // A null list yields transparent; otherwise the list's default colour is the fallback for
        // states it does not match.
        int color2 = (color != null) ? color.getColorForState(state, color.getDefaultColor()) :
                Color.TRANSPARENT;
        if (isLollipop) {
            color2 = doubleAlpha(color2);
        }
        return color2;
    }
}
