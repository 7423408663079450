package printer.info;

/**
 * A page rendered to one byte per pixel (0 printed, -1 blank), row by row.
 */
public class MonoBitmap {
    public int width;
    public int height;
    public byte[] bitmapData;
}
