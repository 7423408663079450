/*
 * Scores a ByteMatrix with static penalty rules. Runs of five or more equal cells along rows and
 * columns are scored, and so are 1:1:3:1:1 patterns with four clear cells on one side, at 40 each.
 * totalPenalty adds only the two run scores; finderPatternPenalty is separate. The two byte arrays
 * given to the constructor are only kept and returned by the getters.
 */
package qrcode;

public class QrPenaltyCalculator {
    public final byte[] primaryBits;
    public final byte[] secondaryBits;

    public QrPenaltyCalculator(byte[] primaryBits, byte[] secondaryBits) {
        this.primaryBits = primaryBits;
        this.secondaryBits = secondaryBits;
    }

    /**
     * 总惩罚 = 横向连续惩罚 + 纵向连续惩罚
     */
    public static int totalPenalty(ByteMatrix matrix) {
        int penalty = 0;
        penalty += penaltyForDirection(matrix, true);   // 横向
        penalty += penaltyForDirection(matrix, false);  // 纵向
        return penalty;
    }

    /**
     * 连续 5 个及以上相同模块的惩罚，参数 horizontal: true=横向, false=纵向
     */
    public static int penaltyForDirection(ByteMatrix matrix, boolean horizontal) {
        // A run of n equal cells (n >= 5) scores 3 + (n - 5): a run of 5 scores 3 and a run of 7
        // scores 5. Any equal values count, including -1 cells left by ByteMatrix.clear(-1).
        int penalty = 0;
        if (horizontal) {
            // 逐行处理
            int height = matrix.getHeight();
            int width = matrix.getWidth();
            byte[][] m = matrix.getArray();
            for (int y = 0; y < height; y++) {
                // The tracker starts at -1, so a first cell of -1 just raises the count from 0 to
                // 1, the same as starting a new run.
                byte ycur = -1;
                int ycount = 0;
                for (int x = 0; x < width; x++) {
                    int xcur = m[y][x];
                    if (xcur == ycur) {
                        ycount++;
                    } else {
                        // A run is scored when a different value ends it. In the row 1,1,1,1,1,1,0
                        // the 0 closes a run of 6, which adds 3 + 1 = 4.
                        if (ycount >= 5) {
                            ycount -= 5;
                            penalty += 3 + ycount;
                        }
                        ycur = (byte) xcur;
                        ycount = 1;
                    }
                }
                // A run that reaches the end of the row has no closing cell, so it is scored here.
                if (ycount >= 5) {
                    ycount -= 5;
                    penalty += 3 + ycount;
                }
            }
        } else {
            // 逐列处理
            int height = matrix.getHeight();
            int width = matrix.getWidth();
            byte[][] m = matrix.getArray();
            for (int x = 0; x < width; x++) {
                // The columns use the same run rules as the rows, with y as the inner index.
                byte xcur = -1;
                int xcount = 0;
                for (int y = 0; y < height; y++) {
                    byte ycur = m[y][x];
                    if (ycur == xcur) {
                        xcount++;
                    } else {
                        if (xcount >= 5) {
                            xcount -= 5;
                            penalty += 3 + xcount;
                        }
                        xcur = ycur;
                        xcount = 1;
                    }
                }
                if (xcount >= 5) {
                    xcount -= 5;
                    penalty += 3 + xcount;
                }
            }
        }
        return penalty;
    }

    /**
     * bits 中 [from, to) 范围内没有 1 时返回 true，越界位置忽略
     */
    public static boolean isRangeClear(byte[] bits, int from, int to) {
        for (int i = from; i < to; i++) {
            // Indexes outside the array are skipped, so a range that lies entirely off the edge
            // counts as clear. With x = 0 the left check covers -4 to 0 and returns true.
            if (i >= 0 && i < bits.length && bits[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 第 col 列中 [row0, row1) 范围内没有 1 时返回 true，越界位置忽略
     */
    public static boolean isColumnRangeClear(byte[][] m, int col, int row0, int row1) {
        for (int y = row0; y < row1; y++) {
            // Only the row index is bounds-checked; col must already be a valid column.
            if (y >= 0 && y < m.length && m[y][col] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 横向与纵向的类 finder 图案（1:1:3:1:1 且一侧留白），命中一处就 +40。
     */
    public static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] m = matrix.getArray();
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int penalty = 0;
        // 横向 finder
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                byte[] row = m[y];
                // x + 6 < w makes sure all seven cells exist. A match counts once even when both
                // sides are clear, and the horizontal and vertical tests at the same cell are
                // counted separately, so one of each gives 80.
                if (x + 6 < w
                        && row[x] == 1
                        && row[x + 1] == 0
                        && row[x + 2] == 1
                        && row[x + 3] == 1
                        && row[x + 4] == 1
                        && row[x + 5] == 0
                        && row[x + 6] == 1
                        && (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
                    penalty++;
                }
                // 纵向 finder（列向）
                if (y + 6 < h
                        && m[y][x] == 1
                        && m[y + 1][x] == 0
                        && m[y + 2][x] == 1
                        && m[y + 3][x] == 1
                        && m[y + 4][x] == 1
                        && m[y + 5][x] == 0
                        && m[y + 6][x] == 1
                        && (isColumnRangeClear(m, x, y - 4, y) || isColumnRangeClear(m, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        // Each match is worth 40, so three matches score 120.
        return penalty * 40;
    }

    public final byte[] getPrimaryBits() {
        return primaryBits;
    }

    public final byte[] getSecondaryBits() {
        return secondaryBits;
    }
}
