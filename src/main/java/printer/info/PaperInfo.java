/*
 * Holds one set of paper measurements as public fields that callers fill in and read directly.
 * Each length is kept both in pixels and as a float, and state starts at -3 until something
 * assigns it.
 */
package printer.info;

/**
 *
 * @ Description  纸张信息
 */
public class PaperInfo {


    /**
     * 纸张状态
     */
    public int state = -3;

    /**
     * 间隔高度 单位为像素
     */
    public int gapHeightPixel;
    /**
     * 总高度 单位为像素
     */
    public int totalHeightPixel;
    /**
     * 纸张类型
     */
    public int paperType;
    /**
     * 间隔高度
     */
    public float gapHeight;
    /**
     * 总高度
     */
    public float totalHeight;
    /**
     * 纸张宽度 单位为像素
     */
    public int paperWidthPixel;
    /**
     * 纸张宽度
     */
    public float paperWidth;
    /**
     * 方向
     */
    public int direction;
    /**
     * 尾长 单位为像素
     */
    public int tailLengthPixel;
    /**
     * 尾长
     */
    public float tailLength;

    @Override
    public String toString() {
        // Builds a one-line dump of all eleven fields. The labels for paperType, paperWidthPixel
        // and paperWidth read pagerType, pagerWidthPixel and pagerWidth, so searches of log output
        // must use those keys.
        return "PaperInfo{" +
                "state=" + state +
                ", gapHeightPixel=" + gapHeightPixel +
                ", totalHeightPixel=" + totalHeightPixel +
                ", pagerType=" + paperType +
                ", gapHeight=" + gapHeight +
                ", totalHeight=" + totalHeight +
                ", pagerWidthPixel=" + paperWidthPixel +
                ", pagerWidth=" + paperWidth +
                ", direction=" + direction +
                ", tailLengthPixel=" + tailLengthPixel +
                ", tailLength=" + tailLength +
                '}';
    }
}
