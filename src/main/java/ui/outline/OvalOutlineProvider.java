/*
 * Shapes the outline as an oval spanning the bounds copied into bounds.
 */
package ui.outline;

import android.graphics.Outline;

public class OvalOutlineProvider extends BaseOutlineProvider {
    @Override
    public void getOutline(Outline outline) {
        copyBounds(bounds);
        outline.setOval(bounds);
    }
}
