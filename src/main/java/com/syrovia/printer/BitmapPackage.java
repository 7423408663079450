/*
 * Turns a bitmap into a queue of printer commands. printBitmap must run first: it creates the
 * buffer and the ring array, reads margins, density, speed, gap, motor, alignment, direction,
 * offsets and threshold from a Bundle, and writes setup commands plus a placeholder size command.
 * encodeBitmapLines rotates and thresholds the image into 1-bit rows and feeds a small state
 * machine (printMode, runBytes, runLines) that merges identical rows and blank rows. flushRun
 * emits each run of identical rows in the smallest of plain, RLE_C, RLE_X or RLE_D form, then
 * repeats it, while feedLines emits blank runs. Finally printBitmap overwrites the placeholder
 * with dot statistics and appends an end command.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.BitUtils;
import com.syrovia.common.ByteUtils;
import com.syrovia.common.Direction;
import com.syrovia.common.IntHolder;
import com.syrovia.common.Logger;
import com.syrovia.data.Command;
import com.syrovia.data.CommandQueue;
import com.syrovia.device.DeviceModel;

import settings.Settings;
import util.BitmapUtils;

public final class BitmapPackage {
    public static Logger LOG = Logger.getLogger("Bluetooth.BitmapPackage");
    /**
     * Read once when the class loads, from the setting under Settings.compressionKey with a
     * default of true; the constructor enables RLE only when this and Command.isRleSupported() are
     * both true.
     */
    public static boolean supportsAntiColor = BitmapUtils.getBoolean(Settings.compressionKey, true);
    /**
     * Run lengths that a 4-bit code can name; writeRleRun splits a length greedily from the
     * largest entry down, so 130 becomes 120 (code 15) plus 10 (code 9).
     */
    public static short[] rleSteps = new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 36, 48, 120 };

    /**
     * State of the row merger: Line means runLines blank rows are pending, Print means runBytes is
     * pending runLines times, and None stops merging so built rows are dropped.
     */
    public PrintMode printMode;
    public boolean rleSupported;
    public boolean rleEnabled;

    /**
     * Copied from the device info and config in the constructor; a printerType of 16 selects other
     * command forms throughout.
     */
    public short printerType;
    public int printerFlags;
    public int printerDpi;
    public int printerWidth;

    /**
     * Kept for the checks printBitmap makes against density levels, speed levels and device type.
     */
    public DeviceModel.Info printerInfo;
    public PrinterManager.Config printerConfig;

    /**
     * Replaced by a new buffer at each printBitmap call; appendCommand writes into it, so nothing
     * may be appended before that call.
     */
    public CommandQueue.Buffer buffer;
    /**
     * Byte offset in the buffer's data where the placeholder size command starts, so it can be
     * overwritten in place once the statistics are known.
     */
    public int bufferStart;

    /**
     * When true, pixels lighter than the threshold set bits, so the printed image is inverted.
     */
    public boolean antiColor;

    /**
     * Horizontal margins in pixels, clamped to zero or more by printBitmap.
     */
    public int leftMarginPx;
    public int rightMarginPx;

    /**
     * Vertical margins in pixels; a positive vertical offset is added into topMarginPx.
     */
    public int topMarginPx;
    public int bottomMarginPx;

    /**
     * Flag bits read by encodeBitmapLines when the row is wider than the printer: 0x200 crops
     * equally from both sides, 0x400 keeps the left edge, and with neither set the crop is taken
     * from the left.
     */
    public int alignment;

    /**
     * Passed to BitmapUtils.rotate before pixels are thresholded.
     */
    public Direction direction;

    /**
     * Signed pixel offsets; after printBitmap the vertical one is never positive, and a negative
     * value skips that many top rows of the image.
     */
    public int horizontalOffset;
    public int verticalOffset;

    /**
     * Gray level cut-off between 1 and 254, 192 by default.
     */
    public int threshold;

    /**
     * Bytes per printed row, ceil(lineWidth / 8); it also caps the compressed row size in
     * writeRepeatBytes and writeRleRun, so compression never grows a row.
     */
    public int lineBytes;

    /**
     * Last row sent by flushRun, the reference that RLE_D diffs against; feedLines clears it.
     */
    public byte[] prevBytes;
    public int prevLength;

    /**
     * Pending run: runBytes holds the row (trimmed to runLength bytes) and runLines how many times
     * it repeats, or the count of pending blank rows in Line mode.
     */
    public byte[] runBytes;
    public int runLines;
    public int runLength;

    /**
     * Ring of per-row black-dot counts covering about 3 mm of paper; ringSum is the sum of its
     * entries and ringIndex the next slot to overwrite.
     */
    public int[] ringWidths;
    public int ringSum;
    public int ringIndex;

    /**
     * maxSfDots is the most black dots on one row, maxLeDots the highest ring average, minSfDots
     * the fewest on a non-blank row (0 until one is seen) and totalDots the sum over all rows.
     */
    public int maxSfDots;
    public int maxLeDots;
    public int minSfDots;
    public int totalDots;

    /**
     * Rows counted by how they were sent: fed blank, plain, RLE_C, RLE_X, RLE_D, and those added
     * by the repeat command.
     */
    public int sumLines;
    public int sumPrints;
    public int sumRleCs;
    public int sumRleXs;
    public int sumRleDs;
    public int sumRepeats;

    /**
     * Estimated bytes saved by each RLE form compared with the plain row size, summed per flushed
     * run.
     */
    public int rlecSaved;
    public int rlexSaved;
    public int rledSaved;

    public enum PrintMode { None, Line, Print }

    /**
     * Sets defaults and copies the printer's type, flags, dpi and width; ringWidths is not
     * allocated here, so recordLineStats works only after printBitmap has run.
     */
    public BitmapPackage(DeviceModel.Info printerInfo, PrinterManager.Config printerConfig) {
        this.rleSupported = Command.isRleSupported();
        this.rleEnabled = supportsAntiColor && rleSupported;

        this.lineBytes = 48;
        this.direction = Direction.Normal;
        this.threshold = 192;

        this.maxSfDots = 0;
        this.maxLeDots = 0;
        this.minSfDots = 0;
        this.totalDots = 0;

        this.sumLines = 0;
        this.sumPrints = 0;
        this.sumRleCs = 0;
        this.sumRleXs = 0;
        this.sumRleDs = 0;
        this.sumRepeats = 0;

        this.rlecSaved = 0;
        this.rlexSaved = 0;
        this.rledSaved = 0;

        this.printerInfo = printerInfo;
        this.printerConfig = printerConfig;

        this.printerType = printerInfo.type;
        this.printerFlags = printerConfig.printFlags;
        this.printerDpi = printerConfig.dpi;
        this.printerWidth = printerConfig.printWidth;

        // Bit 0x10 of deviceFlags must be set as well, or RLE stays off even when the setting and
        // Command allow it.
        if ((printerConfig.deviceFlags & 0x10) == 0) {
            this.rleEnabled = false;
        }

        this.printMode = PrintMode.None;
    }

    /**
     * Returns null for both a missing and an empty buffer, so callers test only one condition.
     */
    public final CommandQueue.Buffer getBuffer() {
        return (buffer == null || buffer.isEmpty()) ? null : buffer;
    }

    public final void writeByteCommand(byte c, byte arg1) {
        appendCommand(new Command(c, arg1));
    }

    public final void writeShortCommand(byte c, short arg12, boolean print) {
        appendCommand(new Command(c, arg12, print));
    }

    /**
     * dots is the number of 5-bit codes written by writeRleRun, and dataLen their packed byte
     * size: 7 codes are 35 bits, so 5 bytes. The array leaves room for the prefix, the command
     * byte and the packed count, and Command.fromBytes takes only the used length.
     */
    public final void writeRawLine(byte c, byte[] bytes, int dots) {
        if (dots <= 0) return;

        int dataLen = (dots * 5 + 8 - 1) / 8;
        byte[] cmd = new byte[4 + dataLen + 4];
        cmd[0] = Command.PREFIX;
        cmd[1] = c;
        int offset = Command.putPackedInt(cmd, 2, dots);
        ByteUtils.copyRange(cmd, offset, bytes, 0, dataLen);
        offset += dataLen;
        appendCommand(Command.fromBytes(cmd, offset));
    }

    /**
     * Feeds blank rows: they go into the statistics as zero-dot rows, then out as feed commands
     * whose form depends on printerType.
     */
    public final void feedLines(int lines) {
        if (lines <= 0) return;

        recordLineStats(0, lines);
        sumLines += lines;

        if (printerType != 16) {
            // Command 34 carries the count minus one, so 0x3FFF feeds 0x4000 rows; for 20000 rows
            // one full chunk leaves 3616, which is sent as 3615.
            while (lines > 0x3FFF) {
                writeShortCommand((byte) 34, (short) 0x3FFF, true);
                lines -= 0x3FFF + 1;
            }
            if (lines > 0) {
                // Short feeds of up to 255 rows use the three-byte 27 74 n sequence when RLE is
                // supported.
                if (rleSupported && lines <= 255) {
                    appendCommand(Command.raw((byte) 27, (byte) 74, (byte) lines));
                } else {
                    writeShortCommand((byte) 34, (short) (lines - 1), true);
                }
            }
        } else {
            // For type 16 only the 27 74 n form is used, in chunks of 255; 600 rows become 255,
            // 255 and 90.
            while (lines >= 255) {
                appendCommand(Command.raw((byte) 27, (byte) 74, (byte) 0xFF));
                lines -= 255;
            }
            if (lines > 0) {
                appendCommand(Command.raw((byte) 27, (byte) 74, (byte) lines));
            }
        }

        // The next RLE_D row is then diffed against an empty row, not against a row that these
        // blank rows now separate from it.
        prevBytes = null;
        prevLength = 0;
    }

    /**
     * Adds lines rows of sfdots black dots each to the dot statistics and to the ring.
     */
    public final void recordLineStats(int sfdots, int lines) {
        // 单行黑点数的最大/最小值
        if (this.maxSfDots < sfdots) {
            this.maxSfDots = sfdots;
        }
        // Blank rows never lower the minimum, and 0 stands for no non-blank row seen yet.
        if (sfdots > 0 && (this.minSfDots == 0 || this.minSfDots > sfdots)) {
            this.minSfDots = sfdots;
        }
        this.totalDots += sfdots * lines;

        // 环形缓冲区内的平均黑点数
        if (lines >= this.ringWidths.length) {
            for (int i = 0; i < this.ringWidths.length; i++) {
                this.ringWidths[i] = sfdots;
            }
            this.ringSum = this.ringWidths.length * sfdots;
            if (this.maxLeDots < sfdots) {
                this.maxLeDots = sfdots;
            }
        } else {
            // Adds all new values at once, then subtracts each one as it is overwritten; with a
            // 35-entry ring, 3 rows of 10 dots add 30 and remove the three oldest entries.
            this.ringSum += sfdots * lines;
            for (int i = 0; i < lines; i++) {
                this.ringSum -= this.ringWidths[this.ringIndex];
                this.ringWidths[this.ringIndex] = sfdots;
                if ((++this.ringIndex) >= this.ringWidths.length) {
                    this.ringIndex = 0;
                }
            }
            // Integer division, so the average is rounded down.
            int _avg = this.ringSum / this.ringWidths.length;
            if (this.maxLeDots < _avg) {
                this.maxLeDots = _avg;
            }
        }
    }

    /**
     * buffer is created in printBitmap; until then it is null.
     */
    public final void appendCommand(Command cmd) {
        buffer.add(cmd);
    }

    /**
     * Returns false when the bitmap is null or cannot be converted; otherwise builds each row as
     * MSB-first bits and passes it to the run merger.
     */
    public final boolean encodeBitmapLines(Bitmap bmpSmall) {
        if (bmpSmall == null)
            return false;

        // 生成指定方向的点阵数据
        Bitmap bmpRotate = BitmapUtils.rotate(bmpSmall, direction);
        Bitmap bmpArgb32 = BitmapUtils.convert(bmpRotate, Bitmap.Config.ARGB_8888);

        // Recycles the rotated bitmap only when it is a new object, neither the caller's bitmap
        // nor the converted copy still in use.
        if (bmpRotate != null && bmpRotate != bmpSmall && bmpRotate != bmpArgb32) {
            bmpRotate.recycle();
        }

        if (bmpArgb32 == null)
            return false;

        int w = bmpArgb32.getWidth();
        int h = bmpArgb32.getHeight();
        int[] dots = new int[w * h];
        bmpArgb32.getPixels(dots, 0, w, 0, 0, w, h);
        // The caller's own bitmap is never recycled here.
        if (bmpArgb32 != bmpSmall) {
            bmpArgb32.recycle();
        }

        // 计算实际需要打印的区域宽度
        int dstX = leftMarginPx;
        int srcX;
        int prnWidth;
        // lineWidth is the row width with margins, and outW how far it exceeds the printer width.
        int lineWidth = w + leftMarginPx + rightMarginPx;
        int outW = lineWidth - printerWidth;
        // Example: w=400, no margins, printerWidth 384, centered: outW=8, dstX=-8, so srcX=8,
        // dstX=0 and prnWidth=min(384, 392)=384.
        if (outW > 0) {
            // 图片宽度超出最大宽度，按对齐方式从最大宽度扣除后截取需要打印的区域宽度
            if ((alignment & 0x200) != 0) {
                outW /= 2;
            } else if ((alignment & 0x400) != 0) {
                outW = 0;
            }
            dstX = dstX - outW + horizontalOffset;
            if (dstX >= 0) {
                srcX = 0;
            } else {
                srcX = -dstX;
                dstX = 0;
            }
            prnWidth = Math.min(printerWidth - dstX, w - srcX);
            lineWidth = printerWidth;
        } else if (horizontalOffset >= 0) {
            dstX += horizontalOffset;
            prnWidth = w - horizontalOffset;
            srcX = 0;
        } else {
            srcX = -horizontalOffset;
            prnWidth = w + horizontalOffset;
        }

        // Rounds up to whole bytes: 384 pixels need 48 bytes, 385 need 49.
        lineBytes = (lineWidth + 8 - 1) / 8;
        writeShortCommand((byte) 39, (short) lineBytes, true);

        // Total rows sent: image plus margins, minus the top image rows that a negative vertical
        // offset skips.
        int dstH = h + topMarginPx + bottomMarginPx + Math.min(verticalOffset, 0);
        if (printerType != 16) {
            writeShortCommand((byte) 38, (short) dstH, true);
        } else {
            // Type 16 gets the height as 0xC0 followed by its high and low bytes.
            appendCommand(new Command((byte) 38,
                    (byte) 0xC0,
                    (byte) (dstH >>> 8),
                    (byte) dstH));
        }

        // 循环解析点阵数据
        for (int iy = Math.max(-verticalOffset, 0); iy < h; iy++) {
            // A new array each row, because runBytes may keep a reference to the previous one.
            byte[] imgLine = new byte[lineBytes];
            int basePtr = iy * w + srcX;

            // 填充图像行
            if (antiColor) {
                for (int ix = 0; ix < prnWidth; ix++) {
                    // Pixel i sets bit 0x80 >>> (i % 8) of byte i / 8; pixel 10 sets mask 0x20 in
                    // byte 1.
                    if (BitmapUtils.grayLevel(dots[basePtr + ix]) > threshold) {
                        int i = dstX + ix;
                        imgLine[i / 8] |= (0x80 >>> (i % 8));
                    }
                }
            } else {
                for (int ix = 0; ix < prnWidth; ix++) {
                    if (BitmapUtils.grayLevel(dots[basePtr + ix]) <= threshold) {
                        int i = dstX + ix;
                        imgLine[i / 8] |= (0x80 >>> (i % 8));
                    }
                }
            }

            // 优化压缩打印数据
            if (printMode == PrintMode.None)
                continue;

            // 行末尾空数据清理
            int lineLength = this.lineBytes;
            // lineLength equals lineBytes, so this starts at the last byte; the loop leaves the
            // index of the last non-zero byte, or -1 for a blank row.
            int newLength = Math.min(lineLength, this.lineBytes) - 1;
            while (newLength >= 0 && imgLine[newLength] == 0) {
                newLength--;
            }

            // 非空行
            if (newLength >= 0) {
                // Turns the index into a trimmed length.
                ++newLength;
                switch (printMode) {
                    case Line:
                        // 结束空白行累加，先输出空白行
                        feedLines(runLines);
                        break;
                    case Print:
                        // 能够与当前打印行合并，则继续打印行累加
                        if (runLength == newLength && runLength > 0 && runLength <= runBytes.length && runLength <= lineLength) {
                            boolean _equal = true;
                            for (int l = 0; l < newLength; l++) {
                                if (runBytes[l] != imgLine[l]) {
                                    _equal = false;
                                    break;
                                }
                            }
                            if (_equal) {
                                runLines++;
                                continue;
                            }
                        }
                        // 不能再与当前打印行合并，则先打印当前行
                        flushRun();
                        break;
                    default:
                        continue;
                }
                // 新增打印行
                runBytes = imgLine;
                runLength = newLength;
                runLines = 1;
                printMode = PrintMode.Print;
            } else {
                // 空行
                switch (printMode) {
                    case Line:
                        // 能够合并到前面的空白行则继续累加
                        runLines++;
                        break;
                    case Print:
                        // 先打印当前行
                        flushRun();

                        // 新增空白行
                        runBytes = null;
                        runLength = 0;
                        runLines = 1;
                        printMode = PrintMode.Line;
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Entry point: resets all state, writes setup commands, encodes the image and finishes the
     * buffer; returns false when encoding fails or the state machine ends in None.
     */
    public final boolean printBitmap(Bitmap bmpSmall, Bundle printParams) {
        int val;

        // A null bundle is handled like an empty one, so every setting takes its default.
        if (printParams == null) {
            printParams = new Bundle();
        }

        LOG.info("Start BitmapPackage");

        if (LOG.isDebugEnabled()) {
            LOG.debug(printParams.toString());

            LOG.debug("PrinterDPI   : " + printerDpi);
            LOG.debug("PrinterWidth : " + printerWidth);
        }

        buffer = new CommandQueue.Buffer();
        antiColor = printParams.getBoolean("ANTI_COLOR", false);

        // A 0.01 mm value wins over the pixel key and is converted as mm * dpi / 25.4: 500 at 203
        // dpi is 5 mm * 7.99, rounded to 40 px. When both keys are absent the -1 is clamped to 0.
        val = printParams.getInt("LEFT_MARGIN_01MM", -1);
        if (val < 0) {
            val = printParams.getInt("LEFT_MARGIN_PX", -1);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        leftMarginPx = Math.max(0, val);

        val = printParams.getInt("RIGHT_MARGIN_01MM", -1);
        if (val < 0) {
            val = printParams.getInt("RIGHT_MARGIN_PX", -1);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        rightMarginPx = Math.max(0, val);

        val = printParams.getInt("TOP_MARGIN_01MM", -1);
        if (val < 0) {
            val = printParams.getInt("TOP_MARGIN_PX", -1);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        topMarginPx = Math.max(0, val);

        val = printParams.getInt("BOTTOM_MARGIN_01MM", -1);
        if (val < 0) {
            val = printParams.getInt("BOTTOM_MARGIN_PX", -1);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        bottomMarginPx = Math.max(0, val);

        // 调整浓度
        val = printParams.getInt("PRINT_DENSITY", -1);
        // Density is sent only for values from 0 to 254 that are also below the printer's level
        // count.
        if (val >= 0 && val < 255 && printerConfig.densityLevels > val) {
            writeByteCommand((byte) 67, (byte) val);
        }

        // 调整速度
        val = printParams.getInt("PRINT_SPEED", -1);
        if (val >= 0 && val < 255 && printerConfig.speedLevels > val) {
            writeByteCommand((byte) 68, (byte) val);
        }

        val = printParams.getInt("GAP_TYPE", -1);
        // Command 66 is sent for any gap type from 0 to 254; a gap length follows only for a
        // non-zero type on a device whose type is not 16.
        if (val >= 0 && val < 255) {
            writeByteCommand((byte) 66, (byte) val);
            if (val != 0 && printerInfo.type != 16) {
                val = printParams.getInt("GAP_LENGTH_01MM", -1);
                if (val < 0) {
                    val = printParams.getInt("GAP_LENGTH_PX", -1);
                    if (val >= 0) {
                        // Pixels are converted to 0.01 mm: 24 px at 203 dpi gives 60960 / 203 =
                        // 300, which is 3 mm.
                        val = val * 2540 / printerDpi;
                    }
                }
                if (val >= 0) {
                    // Values over 14 bits use a 3-byte form with the top two bits of the first
                    // byte set, holding at most 22 bits, so they are capped at 0x3FFFFF.
                    if (val > 0x3FFF) {
                        val = Math.min(val, 0x3FFFFF);
                        byte[] param = new byte[] {
                                (byte) ((val >>> 16) | 0xC0),
                                (byte) (val >>> 8),
                                (byte) val
                        };
                        appendCommand(new Command((byte) 69, param));
                    } else {
                        writeShortCommand((byte) 69, (short) val, true);
                    }
                }
            }
        }

        if (printerInfo.type != 16) {
            val = printParams.getInt("MOTOR_MODE", -1);
            if (val >= 0 && val < 255) {
                writeByteCommand((byte) 71, (byte) val);
            }
        }

        // By default the alignment comes from the two printerFlags bits that encodeBitmapLines
        // tests.
        alignment = printParams.getInt("PRINT_ALIGNMENT", printerFlags & 0x600);
        val = printParams.getInt("PRINT_DIRECTION", -1);
        direction = val >= 0 ? Direction.fromValue(val) : Direction.Normal;
        LOG.debug("Direction    : " + direction.toString());
        // Integer.MIN_VALUE marks an absent key, because offsets may be negative and -1 is a valid
        // value.
        val = printParams.getInt("HORIZONTAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (val == Integer.MIN_VALUE) {
            val = printParams.getInt("HORIZONTAL_OFFSET_PX", 0);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        horizontalOffset = val;
        LOG.debug("HorOffset    : " + horizontalOffset);
        val = printParams.getInt("VERTICAL_OFFSET_01MM", Integer.MIN_VALUE);
        if (val == Integer.MIN_VALUE) {
            val = printParams.getInt("VERTICAL_OFFSET_PX", 0);
        } else {
            val = Math.round(val / 100.0f * (printerDpi / 25.4f));
        }
        verticalOffset = val;
        LOG.debug("VerOffset    : " + verticalOffset);
        val = printParams.getInt("IMAGE_THRESHOLD", -1);
        // Only 1 to 254 are accepted; 0, 255 and missing values give 192.
        threshold = (val > 0 && val < 255) ? val : 192;
        LOG.debug("Threshold    : " + threshold);

        // A positive vertical offset becomes extra top margin, leaving verticalOffset at zero or
        // below as encodeBitmapLines expects.
        if (verticalOffset > 0) {
            topMarginPx += verticalOffset;
            verticalOffset = 0;
        }

        // 初始化行编码状态
        printMode = PrintMode.Line;
        runLines = topMarginPx;
        prevBytes = null;
        runBytes = null;
        prevLength = 0;
        runLength = 0;
        // Rows in 3 mm, rounded: at 203 dpi 609 / 25.4 = 23.98, which gives 24 entries.
        ringWidths = new int[(int) ((3 * printerDpi) / 25.4 + 0.5)];
        ringSum = 0;
        ringIndex = 0;
        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;
        sumLines = 0;
        sumPrints = 0;
        sumRleCs = 0;
        sumRleXs = 0;
        sumRleDs = 0;
        sumRepeats = 0;
        rlecSaved = 0;
        rlexSaved = 0;
        rledSaved = 0;

        if (printerType != 16) {
            writeShortCommand((byte) 32, (short) 0, false);
            // Recorded before the placeholder is appended, so it points at the start of the size
            // command.
            bufferStart = buffer.getData().size();

            // 预留尺寸指令，结束后回填
            byte[] setSize = new byte[2 * 2];
            // Placeholder values; the back-filled command has the same command byte and a 4-byte
            // payload, so writing it at bufferStart shifts no later bytes.
            Command.putShort(setSize, 0, (short) 0x4000);
            Command.putShort(setSize, 0 + 2, (short) 0x4000);
            appendCommand(new Command((byte) 37, setSize));
        }

        // 解析图片数据
        if (!encodeBitmapLines(bmpSmall)) return false;

        // 输出最后尚未处理的行
        int lines;
        // A pending blank run is fed together with the bottom margin; a pending printed run is
        // flushed first, then only the margin is fed.
        switch (printMode) {
            case Line:
                // 空行则累加底部边空
                lines = runLines + bottomMarginPx;
                break;
            case Print:
                // 当前行
                flushRun();
                lines = bottomMarginPx;
                break;
            default:
                return false;
        }
        feedLines(lines);
        printMode = PrintMode.None;

        // 补加行信息相关指令
        if (printerType != 16) {
            byte[] setSize = new byte[2 * 2];
            // Writes 0x4000 plus the largest single-row and largest averaged dot counts over the
            // placeholder values.
            Command.putShort(setSize, 0, (short) (0x4000 + maxSfDots));
            Command.putShort(setSize, 0 + 2, (short) (0x4000 + maxLeDots));
            byte[] setSizeCmd = new Command((byte) 37, setSize).toBytes();
            ByteUtils.copyTo(buffer.getData().data, bufferStart, setSizeCmd);

            // Type 16 has no size command and ends with the single byte 12 in place of command 40.
            appendCommand(new Command((byte) 40));
        } else {
            appendCommand(Command.raw((byte) 12));
        }

        // 输出统计信息
        lines = sumPrints + sumRleCs + sumRleXs + sumRleDs;
        lines += sumLines;
        if (LOG.isDebugEnabled()) {
            if (antiColor) {
                LOG.debug("Anti  Color  : YES");
            }
            LOG.debug("Line  Bytes  : " + lineBytes);
            LOG.debug("Image Lines  : " + lines);
            LOG.debug("Buffer Count : " + buffer.count());
            LOG.debug(" MaxSfDots   : " + maxSfDots);
            LOG.debug(" MaxLEDots   : " + maxLeDots);
            LOG.debug(" MinSfDots   : " + minSfDots);
            LOG.debug(" TotalDots   : " + totalDots);
            LOG.debug(" =============");
            LOG.debug(" SumLines    : " + sumLines);
            LOG.debug(" SumPrints   : " + sumPrints);
            if (rleSupported) {
                LOG.debug(" SumRLECs    : " + sumRleCs);
                LOG.debug(" SumRLEXs    : " + sumRleXs);
                LOG.debug(" SumRLEDs    : " + sumRleDs);
                LOG.debug(" SumRepeats  : " + sumRepeats);
                LOG.debug(" =============");
                LOG.debug(" RLECSaved   : " + rlecSaved);
                LOG.debug(" RLEXSaved   : " + rlexSaved);
                LOG.debug(" RLEDSaved   : " + rledSaved);
            }
        }
        LOG.info(" Total Bytes : " + buffer.totalBytes());
        // Size of the image sent as uncompressed rows, the base for the percentage.
        val = lineBytes * lines;
        LOG.info(" Image Bytes : " + val);
        LOG.info(String.format("    Percent  : %.2f%%", buffer.totalBytes() * 100.0 / val));

        LOG.info("End   BitmapPackage");

        return true;
    }

    /**
     * Appends length copies of c in RLE_C form at lineLen, advancing lineLen; returns false once
     * the output would pass lineBytes, which leaves the buffer partly written.
     */
    public final boolean writeRepeatBytes(byte[] buffer, IntHolder lineLen, byte c, int length) {
        // 写入成批数据
        while (length >= 63) {
            if (lineLen.value + 2 > this.lineBytes) {
                return false;
            }
            buffer[lineLen.value++] = (byte) 0xFF;
            buffer[lineLen.value++] = c;
            length -= 63;
        }
        // 写入零散数据
        switch (length) {
            case 0:
                break;
            case 1:
                // Values above 0xC0 are always written as a count pair, even for one copy; lower
                // values go out as a bare byte.
                if ((c & 0xFF) > 0x80 + 0x40) {
                    if (lineLen.value + 2 > this.lineBytes) {
                        return false;
                    }
                    buffer[lineLen.value++] = (byte) 0xC1;
                    buffer[lineLen.value++] = c;
                } else {
                    if (lineLen.value + 1 > this.lineBytes) {
                        return false;
                    }
                    buffer[lineLen.value++] = c;
                }
                break;
            case 2:
                if (lineLen.value + 2 > this.lineBytes) {
                    return false;
                }
                if ((c & 0xFF) > 0x80 + 0x40) {
                    buffer[lineLen.value++] = (byte) 0xC2;
                    buffer[lineLen.value++] = c;
                } else {
                    // For two copies of a low value, two bare bytes cost the same as a count pair.
                    buffer[lineLen.value++] = c;
                    buffer[lineLen.value++] = c;
                }
                break;
            default:
                if (length > 0) {
                    if (lineLen.value + 2 > this.lineBytes) {
                        return false;
                    }
                    // Lengths 3 to 62 become the count byte 0xC0 | length followed by c.
                    buffer[lineLen.value++] = (byte) (length | 0xC0);
                    buffer[lineLen.value++] = c;
                }
                break;
        }

        return true;
    }

    /**
     * Appends one 5-bit code per rleSteps piece of length: bit 0x10 is set when isZero is true,
     * and the low 4 bits index rleSteps. lineLen counts codes, not bytes, and codes are ORed in,
     * so the buffer must start zeroed.
     */
    public final boolean writeRleRun(byte[] buffer, IntHolder lineLen, boolean isZero, int length) {
        if (length <= 0) return true;

        // Byte that holds the first bit of the next code.
        int ptrBit = lineLen.value * 5;
        int ptrByte = ptrBit / 8;

        int s = rleSteps.length - 1;
        while (length > 0) {
            if (length >= rleSteps[s]) {
                length -= rleSteps[s];
                int l = (isZero ? 0x10 : 0) | s;

                lineLen.value++;
                // Fails once the codes need more bits than a plain row has.
                if (lineLen.value * 5 > this.lineBytes * 8) {
                    return false;
                }

                // The count modulo 8 places the code within a 40-bit group of five bytes; the
                // first code fills bits 7 to 3 of byte 0, the second the low 3 bits of byte 0 and
                // the top 2 of byte 1.
                switch (lineLen.value % 8) {
                    case 1:
                        /* 00000--- */
                        buffer[ptrByte] |= l << 3;
                        break;
                    case 2:
                        /* 00000000, -------- --000000 */
                        buffer[ptrByte++] |= l >>> 2;
                        buffer[ptrByte] |= l << 6;
                        break;
                    case 3:
                        /* 00000--- */
                        buffer[ptrByte] |= l << 1;
                        break;
                    case 4:
                        /* 00000000, -------- 0000---- */
                        buffer[ptrByte++] |= l >>> 4;
                        buffer[ptrByte] |= l << 4;
                        break;
                    case 5:
                        /* 00000000, -------- -------0 */
                        buffer[ptrByte++] |= l >>> 1;
                        buffer[ptrByte] |= l << 7;
                        break;
                    case 6:
                        /* 00000--- */
                        buffer[ptrByte] |= l << 2;
                        break;
                    case 7:
                        /* 00000000, -------- 000----- */
                        buffer[ptrByte++] |= l >>> 3;
                        buffer[ptrByte] |= l << 5;
                        break;
                    case 0:
                    default:
                        /* 00000000 */
                        buffer[ptrByte++] |= l;
                        break;
                }
            } else {
                s--;
            }
        }

        return true;
    }

    /**
     * Sends the pending run of identical rows once, in the smallest form, then adds the repeat
     * command for the other copies.
     */
    public final void flushRun() {
        // 输出打印行
        if (runLines <= 0) return;

        // 行数据起点
        int start = 0;
        // Leading zero bytes are skipped; start is sent as an offset and runLen counts only the
        // bytes after it.
        while (start < runLength && runBytes[start] == 0x00) {
            start++;
        }

        // 行数据长度
        int runLen = runLength - start;

        // 单个打印行黑点总数
        int sfDots = 0;
        for (int l = start; l < runLength; l++) {
            sfDots += BitUtils.bitCount(runBytes[l]);
        }

        // 打印点数统计
        recordLineStats(sfDots, runLines);

        // Compression is tried only after a plain row has been sent, since sumPrints grows only in
        // the plain branches; the first flushed run is always plain.
        if (rleEnabled && sumPrints > 0) {
            int rlecLen = 0;
            byte[] rlecBuffer = null;
            // printerFlags bits 0x80, 0x10 and 0x40 allow RLE_C, RLE_X and RLE_D.
            if ((printerFlags & 0x80) != 0) {
                // 尝试采用 RLE_C 打印方式
                rlecBuffer = new byte[this.lineBytes + 4];
                if (runLength > 0) {
                    IntHolder lineLen = new IntHolder();
                    byte ch = runBytes[0];
                    int length = 1;
                    boolean ok = true;
                    // Groups equal neighboring bytes, leading zeros included, and writes each
                    // group; rlecLen stays 0 when the result would not fit.
                    for (int l = 1; l < runLength; l++) {
                        if (runBytes[l] == ch) {
                            length++;
                        } else {
                            if (!writeRepeatBytes(rlecBuffer, lineLen, ch, length)) {
                                // 转换后数据比原始数据大，则放弃
                                ok = false;
                                break;
                            }
                            ch = runBytes[l];
                            length = 1;
                        }
                    }
                    if (ok && writeRepeatBytes(rlecBuffer, lineLen, ch, length)) {
                        rlecLen = lineLen.value;
                    }
                }
            }

            int rlexLen = 0;
            byte[] rlexBuffer = null;
            if ((printerFlags & 0x10) != 0) {
                // 尝试采用 RLE_X 打印方式
                rlexBuffer = new byte[this.lineBytes + 4];
                if (runLength > 0) {
                    IntHolder lineLen = new IntHolder();

                    int ptrByte = 0;
                    int chBit = 0x80;
                    int chData = runBytes[ptrByte];

                    int type = 0;
                    int length = 0;
                    boolean ok = true;
                    // Walks the row's bits MSB first; type 0 counts clear bits and type 1 set
                    // bits. Each change of bit writes the finished run: clear runs with isZero
                    // false, set runs with isZero true. A row starting with a set bit writes an
                    // empty clear run, which produces no code.
                    while (true) {
                        if ((chData & chBit) != 0) {
                            if (type == 0) {
                                // 输出零串
                                if (!writeRleRun(rlexBuffer, lineLen, false, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 1;
                                length = 1;
                            } else {
                                // 累加非零串
                                length++;
                            }
                        } else {
                            if (type != 0) {
                                // 输出非零串
                                if (!writeRleRun(rlexBuffer, lineLen, true, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 0;
                                length = 1;
                            } else {
                                // 累加零串
                                length++;
                            }
                        }

                        if (chBit == 0x01) {
                            if (++ptrByte >= runLength) break;

                            chBit = 0x80;
                            chData = runBytes[ptrByte];
                        } else {
                            chBit >>>= 1;
                        }
                    }

                    // 补加最后的非零串
                    if (ok && (type == 0 || writeRleRun(rlexBuffer, lineLen, true, length))) {
                        rlexLen = lineLen.value;
                    }
                }
            }

            int rledLen = 0;
            byte[] rledBuffer = null;
            if ((printerFlags & 0x40) != 0) {
                // 尝试采用 RLE_D 打印方式
                rledBuffer = new byte[this.lineBytes + 4];
                byte[] lineData = this.prevBytes;
                int lineDataBytes = this.prevLength;
                int lineBytes = this.runLength;

                IntHolder lineLen = new IntHolder();

                int length = 0;
                byte chData;
                byte chPrev;
                int type = 0;
                // Diffs against the last sent row: bits that differ are counted as type-1 runs,
                // equal bits as type-0 runs, over the bytes both rows have.
                int comLen = Math.min(lineDataBytes, lineBytes);
                int ptrByte = 0;
                boolean ok = true;

                if (comLen > 0) {
                    int chBit = 0x80;
                    chData = lineData[ptrByte];
                    chPrev = runBytes[ptrByte];
                    while (true) {
                        if ((chPrev & chBit) != (chData & chBit)) {
                            if (type == 0) {
                                // 输出零串
                                if (!writeRleRun(rledBuffer, lineLen, false, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 1;
                                length = 1;
                            } else {
                                // 累加非零串
                                length++;
                            }
                        } else {
                            if (type != 0) {
                                // 输出非零串
                                if (!writeRleRun(rledBuffer, lineLen, true, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 0;
                                length = 1;
                            } else {
                                // 累加零串
                                length++;
                            }
                        }

                        if (chBit == 0x01) {
                            ptrByte++;
                            if (ptrByte >= comLen) break;

                            chBit = 0x80;
                            chData = lineData[ptrByte];
                            chPrev = runBytes[ptrByte];
                        } else {
                            chBit >>>= 1;
                        }
                    }
                }

                // 长度不同时，较长行的剩余部分与空数据比较
                if (ok && lineDataBytes != lineBytes) {
                    if (lineDataBytes < lineBytes) {
                        lineDataBytes = lineBytes;
                        lineData = runBytes;
                    }
                    int chBit = 0x80;
                    chData = 0;
                    chPrev = lineData[ptrByte];
                    while (true) {
                        if ((chPrev & chBit) != (chData & chBit)) {
                            if (type == 0) {
                                // 输出零串
                                if (!writeRleRun(rledBuffer, lineLen, false, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 1;
                                length = 1;
                            } else {
                                // 累加非零串
                                length++;
                            }
                        } else {
                            if (type != 0) {
                                // 输出非零串
                                if (!writeRleRun(rledBuffer, lineLen, true, length)) {
                                    // 数据超过最大长度，放弃
                                    ok = false;
                                    break;
                                }
                                type = 0;
                                length = 1;
                            } else {
                                // 累加零串
                                length++;
                            }
                        }

                        if (chBit == 0x01) {
                            ptrByte++;
                            if (ptrByte >= lineDataBytes) break;

                            chBit = 0x80;
                            chPrev = lineData[ptrByte];
                        } else {
                            chBit >>>= 1;
                        }
                    }
                }

                // 补加最后的非零串
                if (ok && (type == 0 || writeRleRun(rledBuffer, lineLen, true, length))) {
                    rledLen = lineLen.value;
                }
            }

            int rawSize, rlecSize, rlexSize, rledSize;

            // Plain size: the data bytes, one or two bytes for its length (two from 0xC0 up), plus
            // 3 or 4 for the header and start.
            rawSize = runLen;
            if (runLen < 0xC0) rawSize++;
            else rawSize += 2;
            if (start < 0xC0) rawSize += 3;
            else rawSize += 4;

            rlecSize = rlecLen;
            // A failed encoding gets 100 + lineBytes, above any plain size, so it is never chosen.
            if (rlecSize <= 0) {
                rlecSize = 100;
                rlecSize += this.lineBytes;
            } else {
                if (rlecLen < 0xC0) rlecSize += 3;
                else rlecSize += 4;
            }

            rlexSize = rlexLen;
            if (rlexSize <= 0) {
                rlexSize = 100;
                rlexSize += this.lineBytes;
            } else {
                // Code counts become bytes, rounded up: 7 codes take 5 bytes.
                rlexSize = (rlexLen * 5 + 8 - 1) / 8;
                if (rlexLen < 0xC0) rlexSize += 3;
                else rlexSize += 4;
            }

            rledSize = rledLen;
            if (rledSize <= 0) {
                rledSize = 100;
                rledSize += this.lineBytes;
            } else {
                rledSize = (rledLen * 5 + 8 - 1) / 8;
                if (rledLen < 0xC0) rledSize += 3;
                else rledSize += 4;
            }

            // A compressed form wins only when strictly smaller than plain; on ties RLE_C beats
            // the others and RLE_X beats RLE_D.
            if (rlecSize < rawSize && rlecSize <= rlexSize && rlecSize <= rledSize) {
                // 生成 RLE_C 打印数据
                sumRleCs += runLines;
                rlecSaved += rawSize - rlecSize;
                if (rlecLen > 0) {
                    // Command 41 holds the packed byte count followed by the RLE_C bytes.
                    byte[] rleData = new byte[4 + rlecLen + 4];
                    rleData[0] = Command.PREFIX;
                    rleData[1] = 41;
                    int offset = Command.putPackedInt(rleData, 2, rlecLen);
                    ByteUtils.copyRange(rleData, offset, rlecBuffer, 0, rlecLen);
                    offset += rlecLen;
                    appendCommand(Command.fromBytes(rleData, offset));
                }
            } else if (rlexSize < rawSize && rlexSize <= rledSize) {
                // 生成 RLE_X 打印数据
                sumRleXs += runLines;
                rlexSaved += rawSize - rlexSize;
                writeRawLine((byte) 44, rlexBuffer, rlexLen);
            } else if (rledSize < rawSize) {
                // 生成 RLE_D 打印数据
                sumRleDs += runLines;
                rledSaved += rawSize - rledSize;
                writeRawLine((byte) 45, rledBuffer, rledLen);
            } else {
                // 生成普通打印数据
                sumPrints += runLines;
                // Command 43 holds the packed start offset, the packed length and the row bytes
                // from start.
                byte[] lineData = new byte[runLen + 6];

                lineData[0] = Command.PREFIX;
                lineData[1] = 43;

                int offset = Command.putPackedInt(lineData, 2, start);
                offset = Command.putPackedInt(lineData, offset, runLen);

                ByteUtils.copyRange(lineData, offset, runBytes, start, runLength);
                offset += runLength - start;

                appendCommand(Command.fromBytes(lineData, offset));
            }

            // 补全行之间的空数据
            writeBlankLines(runLines - 1);
        } else {
            // 生成普通打印数据
            sumPrints += runLines;

            if (printerType != 16) {
                byte[] tmpData = new byte[4];
                int offset = Command.putShort(tmpData, 0, (short) 0x3FFF);
                offset = Command.putShort(tmpData, offset, (short) start);

                int lines = runLines;
                // Command 33 carries the count minus one and the start offset, then the row bytes;
                // 20000 rows give one command for 16384 rows and one with 3615.
                while (lines > 0x3FFF) {
                    appendCommand(new Command((byte) 33,
                            tmpData, 0, offset,
                            runBytes, start, runLength));
                    lines -= 0x3FFF + 1;
                }

                if (lines > 0) {
                    offset = Command.putShort(tmpData, 0, (short) (lines - 1));
                    offset = Command.putShort(tmpData, offset, (short) start);
                    appendCommand(new Command((byte) 33,
                            tmpData, 0, offset,
                            runBytes, start, runLength));
                }
            } else {
                byte[] lineData = new byte[runLen + 6];

                lineData[0] = Command.PREFIX;
                lineData[1] = 43;

                int offset = Command.putPackedInt(lineData, 2, start);
                offset = Command.putPackedInt(lineData, offset, runLen);

                ByteUtils.copyRange(lineData, offset, runBytes, start, runLength);
                offset += runLength - start;

                appendCommand(Command.fromBytes(lineData, offset));

                // 补全行之间的空数据
                writeBlankLines(runLines - 1);
            }
        }

        // 保存本次打印行数据
        prevBytes = runBytes;
        prevLength = runLength;
    }

    /**
     * Appends command 46 with a 16-bit count of lines - 1, in chunks of at most 0x3FFF, or 0xBF
     * for type 16: 300 rows on type 16 give 191, then 107.
     */
    public final void writeBlankLines(int lines) {
        if (lines <= 0) return;

        sumRepeats += lines;

        byte[] repeat = new byte[] { Command.PREFIX, 46, 0, 0 };
        int offset;

        int rl_max = 0x3FFF;
        if (printerType == 16) {
            rl_max = 0xBF;
        }

        while (lines > rl_max) {
            offset = Command.putShort(repeat, 2, (short) rl_max);
            appendCommand(Command.raw(repeat));
            lines -= rl_max + 1;
        }

        if (lines > 0) {
            offset = Command.putShort(repeat, 2, (short) (lines - 1));
            appendCommand(Command.fromBytes(repeat, offset));
        }
    }

    /**
     * Reports the buffer's command count and total bytes, or a fixed text when there is nothing to
     * send.
     */
    @Override
    public final String toString() {
        if (buffer == null || buffer.isEmpty())
            return "Empty Bitmap Package";

        return "Bitmap Buffer Count : " + buffer.count() + ", Total Bytes : " + buffer.totalBytes();
    }
}
