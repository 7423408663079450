/*
 * Turns label element data into a black-and-white Android Bitmap for printing and tracks a simple
 * job status. buildPage reads size, rotation, margins and offsets from the processing-info JSON,
 * has the canvas library draw the elements, then crops away the printer's dot margins and
 * thresholds every pixel to black or white. Subclasses supply the DPI, the mm-to-dot conversion
 * and those dot margins. Failures set status to 3 and report a code through callback, so callback
 * must be assigned before buildPage runs; finishJob sets status 2 and reports completion.
 */
package com.melbebex.www.jcprintersdk.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.niimbot.canvas.image.NBCanvasImage;
import com.niimbot.canvas.image.NBCanvasImageApi;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.PrintLog;
import callback.PrintCallback;
import printer.base.PageLayout;
import printer.info.MonoBitmap;

/*
 * 打印方法抽象规范
 * 打印方法具体化使用
 */
public abstract class AbstractImagePrintJob implements PageLayout {
    /**
     * Set true by beginJob; nothing shown here clears it.
     */
    public boolean running = false;
    // 打印份数
    public int printQuantity = 0;
    /**
     * Reset to zero by beginJob.
     */
    public int printedCount = 0;

    //2打印完成 3打印失败
    public int status = 0;

    /**
     * Guards the status write on finishJob's path where status is not 4.
     */
    public final Object lock = new Object();
    public PrintCallback callback;
    public int scale = 1;

    /**
     * Used for both resolution arguments of the canvas call, so drawing uses the same density on
     * both axes.
     */
    public abstract int getPrinterDpi();
    //返回上、左、下、右四边的点数边距
    public abstract int[] calculateMargins(int labelType, int rotation, int labelWidth, int labelHeight);
    /**
     * Converts the label size, and each user margin inside the pixel loop, so both are in the same
     * dot units as the canvas.
     */
    public abstract int mmToDots(double v);
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing; the copy count is taken from the JSON printQuantity instead.
     */
    @Override
    public void setTotalCopies(int totalCopies) {
    }

    /*
     * 生成打印数据
     */
    @Override
    public Object buildPage(String elements, String printerImageProcessingInfo, int labelType) {
        try {
            // A missing "printerImageProcessingInfo", "printQuantity", "width" or "height" raises
            // JSONException, which is reported as 6656.
            JSONObject jsonObject = new JSONObject(printerImageProcessingInfo);
            JSONObject dataJson = jsonObject.getJSONObject("printerImageProcessingInfo");
            printQuantity = dataJson.getInt("printQuantity");
            double widthMm = dataJson.getDouble("width");
            double heightMm = dataJson.getDouble("height");
            // A zero or negative size in millimetres is rejected as 6147.
            if (widthMm <= 0 || heightMm <= 0) {
                throw new JCPrinter.PrinterException(6147);
            }

            //旋转角，0、90、180、270
            int rotation = dataJson.has("orientation") ? dataJson.getInt("orientation") : 0;
            // Only right angles are accepted, and a missing orientation counts as 0; anything
            // else, such as 45, gives 6400.
            if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
                throw new JCPrinter.PrinterException(6400);
            }

            int labelWidth = mmToDots(widthMm);
            int labelHeight = mmToDots(heightMm);
            // Order is top, left, bottom, right, the same order in which the crop below indexes
            // them.
            int[] dotMargins = calculateMargins(labelType, rotation, labelWidth, labelHeight);
            PrintLog.debug(PrintTask.class.getSimpleName(), "generatePageData", "SDK测试-开始生成数据，" + "打印数据为:" + elements + ",打印机信息数据为:" + jsonObject.toString());

            //默认四边边距为0
            float marginTop = 0.f;
            float marginLeft = 0.f;
            float marginBottom = 0.f;
            float marginRight = 0.f;
            // The optional margin array holds top, left, bottom and right in millimetres; a length
            // other than 4, or any negative entry, gives 5376.
            if (dataJson.has("margin")) {
                JSONArray margin = dataJson.getJSONArray("margin");
                if (margin.length() != 4) {
                    throw new JCPrinter.PrinterException(5376);
                }
                for (int i = 0; i < margin.length(); i++) {
                    if (margin.getDouble(i) < 0) {
                        throw new JCPrinter.PrinterException(5376);
                    }
                }
                marginTop = (float) margin.getDouble(0);
                marginLeft = (float) margin.getDouble(1);
                marginBottom = (float) margin.getDouble(2);
                marginRight = (float) margin.getDouble(3);
            }
            //横向偏移
            int horizontalOffset = dataJson.optInt("horizontalOffset");
            //纵向偏移
            int verticalOffset = dataJson.optInt("verticalOffset");

            //参数边距异常校验
            if (marginLeft + marginRight > widthMm ||
                    marginTop + marginBottom > heightMm ||
                    marginTop < 0 || marginLeft < 0 || marginBottom < 0 || marginRight < 0) {
                // Margins that together exceed the label are rejected, for example left 30 plus
                // right 30 on a 50 mm wide label.
                throw new JCPrinter.PrinterException(5376);
            }

            //添加边距
            NBCanvasImage canvasImage = NBCanvasImageApi.nPrintDrawMargin(rotation, elements, getPrinterDpi(), getPrinterDpi(), false, new float[]{marginTop, marginLeft, marginBottom, marginRight}, new float[]{verticalOffset, horizontalOffset}, new int[]{255, 0, 0, 0});
            // Null output, or data shorter than widthMm × 4 × heightMm bytes, gives 6656; a
            // non-positive canvas size gives 6147.
            if (canvasImage == null || canvasImage.data == null || canvasImage.data.length < widthMm * 4 * heightMm) {
                throw new JCPrinter.PrinterException(6656);
            } else if (canvasImage.width <= 0 || canvasImage.height <= 0) {
                throw new JCPrinter.PrinterException(6147);
            } else {
                //可打印区域的右、下边界
                int right = canvasImage.width - dotMargins[3];
                int bottom = canvasImage.height - dotMargins[2];
                // One byte per kept pixel; for example, a 384×240 canvas with left and right dot
                // margins of 8 gives 368×240 = 88320 bytes.
                ByteBuffer byteBuffer = ByteBuffer.allocate((right - dotMargins[1]) * (bottom - dotMargins[0]));

                byte[] data = canvasImage.data;
                for (int i = 0; i < canvasImage.height; i++) {
                    for (int j = 0; j < canvasImage.width; j++) {
                        // Pixels inside the printer's dot margins are skipped, so the buffer fills
                        // row by row over the cropped area only.
                        if (j >= dotMargins[1] && j < right && i >= dotMargins[0] && i < bottom) {
                            // Pixels within the user margins, measured inward from the crop edges,
                            // are forced white.
                            if (dotMargins[1] + mmToDots(marginLeft) > j || j >= right - mmToDots(marginRight) || dotMargins[0] + mmToDots(marginTop) > i || i >= bottom - mmToDots(marginBottom)) {
                                byteBuffer.put((byte) 0XFF);
                            } else {
                                // Channels are read from offsets 1 to 3 of each 4-byte pixel, and
                                // offset 0 is skipped.
                                int pixelPosition = (i * canvasImage.width + j) * 4;
                                try {
                                    byte r = data[pixelPosition + 1];
                                    byte g = data[pixelPosition + 2];
                                    byte b = data[pixelPosition + 3];
                                    // Only an exact 255,255,255 stays white (0xFF); any other
                                    // colour, even light grey, becomes black (0).
                                    byteBuffer.put((byte) ((r == (byte) 0XFF && g == (byte) 0XFF && b == (byte) 0XFF) ? 0XFF : 0));
                                } catch (Exception e) {
                                    // An index past the end of the data is treated as a white
                                    // pixel.
                                    byteBuffer.put((byte) 0XFF);
                                }
                            }
                        }
                    }
                }
                MonoBitmap monoBitmap = new MonoBitmap();
                // These dimensions match the crop, so width × height equals the buffer length.
                monoBitmap.width = canvasImage.width - dotMargins[1] - dotMargins[3];
                monoBitmap.height = canvasImage.height - dotMargins[0] - dotMargins[2];
                monoBitmap.bitmapData = byteBuffer.array();

                final int[] argb = new int[monoBitmap.bitmapData.length];
                for (int i = 0; i < argb.length; i++) {
                    final boolean isBlack = monoBitmap.bitmapData[i] == 0;
                    argb[i] = isBlack ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255);
                }
                // Returned as Object to fit the interface; every failure path returns null
                // instead.
                return Bitmap.createBitmap(argb, monoBitmap.width, monoBitmap.height, Bitmap.Config.ARGB_8888);
            }
        } catch (JCPrinter.PrinterException e) {
            // Status 3 marks the job as failed.
            status = 3;
            callback.onErrorCode(e.errorCode);
            return null;
        } catch (JSONException e) {
            status = 3;
            callback.onErrorCode(6656);
            return null;
        }
    }

    /**
     * Always returns true.
     */
    public boolean beginJob() {
        running = true;
        printedCount = 0;
        return true;
    }

    @Override
    public void pauseWaitPage(InputStream is, OutputStream os) {
        // Ignores both streams and ends the job at once.
        finishJob();
    }

    public void notifyError(int errorCode) {
        if (callback != null) {
            callback.onErrorCode(errorCode);
        }
    }

    public void finishJob() {
        // From status 4, moves to 2 without taking the lock; otherwise it sets 2 under lock. Both
        // paths report notifyFinish(true).
        if (status == 4) {
            status = 2;
            if (callback != null) {
                callback.notifyFinish(true);
            }
        } else {
            synchronized (lock) {
                status = 2;
            }
            if (callback != null) {
                callback.notifyFinish(true);
            }
        }
    }
}
