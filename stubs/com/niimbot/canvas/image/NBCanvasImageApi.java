// Stand-in for the vendor canvas library's native renderer (com.niimbot.canvas.image.NBCanvasImageApi):
// the members the printer SDK and the app call (nPrintDrawMargin, initFontPath). Written from the
// callers: it renders the page JSON's "image" elements (Base64 PNG), which is all the app sends.
package com.niimbot.canvas.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Renders a label page. The page JSON holds "width"/"height" in mm and "elements"; each element of
 * type "image" holds a Base64 PNG in "imageData" and its box (X, Y, width, height, in mm). The
 * page is drawn at scaleX/scaleY pixels per mm on white, turned by orientation (0, 90, 180, 270
 * degrees clockwise) and returned as RGBA bytes (alpha composed onto white, so white pixels are
 * FF FF FF FF).
 */
public class NBCanvasImageApi {
    public static volatile String fontPath;

    public static void initFontPath(String path) {
        fontPath = path;
    }

    public static NBCanvasImage nPrintDrawMargin(int orientation, String json, float scaleX, float scaleY, boolean preview,
                                                 float[] margin, float[] offset, int[] colour) {
        try {
            JSONObject page = new JSONObject(json);
            int width = (int) Math.round(page.getDouble("width") * scaleX);
            int height = (int) Math.round(page.getDouble("height") * scaleY);
            if (width <= 0 || height <= 0) return null;
            int[] pixels = new int[width * height];
            java.util.Arrays.fill(pixels, 0xFFFFFFFF);
            JSONArray elements = page.optJSONArray("elements");
            for (int e = 0; elements != null && e < elements.length(); e++) {
                JSONObject element = elements.optJSONObject(e);
                if (element == null || !"image".equals(element.optString("type"))) continue;
                byte[] png = Base64.decode(element.optString("imageData"), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (bitmap == null) continue;
                int x0 = (int) Math.round(element.optDouble("X", 0) * scaleX);
                int y0 = (int) Math.round(element.optDouble("Y", 0) * scaleY);
                int w = (int) Math.round(element.optDouble("width", page.getDouble("width")) * scaleX);
                int h = (int) Math.round(element.optDouble("height", page.getDouble("height")) * scaleY);
                drawScaled(bitmap, pixels, width, height, x0, y0, w, h);
                bitmap.recycle();
            }
            int turn = ((orientation % 360) + 360) % 360;
            int outW = (turn == 90 || turn == 270) ? height : width;
            int outH = (turn == 90 || turn == 270) ? width : height;
            byte[] data = new byte[outW * outH * 4];
            for (int y = 0; y < outH; y++) {
                for (int x = 0; x < outW; x++) {
                    int sx, sy;
                    if (turn == 90) {
                        sx = y;
                        sy = height - 1 - x;
                    } else if (turn == 180) {
                        sx = width - 1 - x;
                        sy = height - 1 - y;
                    } else if (turn == 270) {
                        sx = width - 1 - y;
                        sy = x;
                    } else {
                        sx = x;
                        sy = y;
                    }
                    int argb = pixels[sy * width + sx];
                    int o = (y * outW + x) * 4;
                    data[o] = (byte) (argb >> 16);
                    data[o + 1] = (byte) (argb >> 8);
                    data[o + 2] = (byte) argb;
                    data[o + 3] = (byte) 0xFF;
                }
            }
            return new NBCanvasImage(data, outW, outH);
        } catch (Exception e) {
            return null;
        }
    }

    /** Nearest-neighbour scaling of the bitmap into the box, composed onto white. */
    static void drawScaled(Bitmap bitmap, int[] pixels, int width, int height, int x0, int y0, int w, int h) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (w <= 0 || h <= 0 || bw <= 0 || bh <= 0) return;
        int[] src = new int[bw * bh];
        bitmap.getPixels(src, 0, bw, 0, 0, bw, bh);
        for (int y = 0; y < h; y++) {
            int py = y0 + y;
            if (py < 0 || py >= height) continue;
            int sy = (int) ((long) y * bh / h);
            for (int x = 0; x < w; x++) {
                int px = x0 + x;
                if (px < 0 || px >= width) continue;
                int sx = (int) ((long) x * bw / w);
                int c = src[sy * bw + sx];
                int a = (c >>> 24) & 0xFF;
                int r = 255 - ((255 - ((c >> 16) & 0xFF)) * a / 255);
                int g = 255 - ((255 - ((c >> 8) & 0xFF)) * a / 255);
                int b = 255 - ((255 - (c & 0xFF)) * a / 255);
                pixels[py * width + px] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
    }
}
