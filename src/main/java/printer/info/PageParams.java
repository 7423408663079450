/*
 * Holds the seven SetPageSize values as public fields. The empty constructor leaves them all at
 * zero so they can be filled one at a time, and the other constructor sets them in frame order.
 */
package printer.info;

/**
 * The page-size parameters of a SetPageSize frame (DataSend.sendPageParams), in frame order.
 */
public class PageParams {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int rotation;
    public int mode;
    public int margin;

    public PageParams() {
    }

    public PageParams(int width, int height, int offsetX, int offsetY, int rotation, int mode, int margin) {
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.rotation = rotation;
        this.mode = mode;
        this.margin = margin;
    }
}
