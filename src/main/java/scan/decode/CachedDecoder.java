/*
 * Provides one shared decoder whose margin sizes combine the block's left offset in pixels with
 * the full-row padding from RowLayout, using the base class's layout mode.
 */
package scan.decode;

import app.logging.RowLayout;

public class CachedDecoder extends BaseDecoder {
    public static volatile CachedDecoder instance;

    public static CachedDecoder getInstance() {
        if (instance == null) {
            // Double-checked locking on the volatile field creates the instance once even when
            // threads race.
            synchronized (CachedDecoder.class) {
                if (instance == null)
                    instance = new CachedDecoder();
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int pixelX, int stride, double blockWidth, double blockHeight) {
        double blockLeft = this.getBlockLeft(pixelX);
        int fullRowPadding = RowLayout.computeRowPadding(stride, (int) blockWidth, (int) blockHeight, RowLayout.ROW_FULL, this.getLayoutMode());
        // Padding goes into the second and fourth slots only when positive; otherwise those slots,
        // like the third, stay 0.
        if (fullRowPadding > 0)
            return new int[]{this.toPixels(blockLeft), fullRowPadding, 0, fullRowPadding};
        else
            return new int[]{this.toPixels(blockLeft), 0, 0, 0};
    }
}
