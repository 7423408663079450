/*
 * Computes a row's padding against the printable width, using the height when rotated 90 or 270
 * degrees and the width otherwise.
 */
package app.logging;

public class RowLayout {
    public static int ROW_EMPTY = 1;
    public static int ROW_PARTIAL = 2;
    public static int ROW_FULL = 3;


    /**
     * ROW_FULL halves the difference, rounding up, and can go negative (385 vs 384 gives 1, 380
     * gives -2); other types take the whole excess only when it is positive (400 gives 16).
     */
    public static int computeRowPadding(int rotate, int w, int h, int rowType, int safeWidth) {
        int padding = 0;
        if (rowType == ROW_FULL) {
            if (rotate == 90 || rotate == 270) {
                if (h != safeWidth) {
                    float diff = h - safeWidth;
                    padding = (int) Math.ceil(diff / 2f);
                }
            } else {
                if (w != safeWidth) {
                    float diff = w - safeWidth;
                    padding = (int) Math.ceil(diff / 2f);
                }
            }
        } else {
            if (rotate == 90 || rotate == 270) {
                if (h > safeWidth) {
                    padding = h - safeWidth;
                }
            } else {
                if (w > safeWidth) {
                    padding = w - safeWidth;
                }
            }
        }
        return padding;
    }
}
