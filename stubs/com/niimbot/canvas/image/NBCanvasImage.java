// Stand-in for the vendor canvas library's rendered image (com.niimbot.canvas.image.NBCanvasImage):
// the members the printer SDK reads (data, width, height). Written from the SDK's callers.
package com.niimbot.canvas.image;

/** A rendered page: width × height pixels, 4 bytes a pixel (RGBA), row by row. */
public class NBCanvasImage {
    public byte[] data;
    public int width;
    public int height;

    public NBCanvasImage() {
    }

    public NBCanvasImage(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
