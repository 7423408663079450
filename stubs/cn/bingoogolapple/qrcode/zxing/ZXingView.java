// Stand-in for BGA QRCode (cn.bingoogolapple:bga-qrcode-zxing, not served): the ZXing-backed scan
// view. setType picks the formats; decodeQRCode decodes a picture file or Bitmap with ZXing and
// hands the text (null when nothing is found) to the Delegate.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingView extends QRCodeView {
    private BarcodeType barcodeType = BarcodeType.HIGH_FREQUENCY;
    private Map<DecodeHintType, Object> hintMap;

    public ZXingView(Context context) {
        this(context, null, 0);
    }

    public ZXingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZXingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The formats to decode; hintMap is used for BarcodeType.CUSTOM. */
    public void setType(BarcodeType barcodeType, Map<DecodeHintType, Object> hintMap) {
        this.barcodeType = barcodeType == null ? BarcodeType.HIGH_FREQUENCY : barcodeType;
        this.hintMap = hintMap;
    }

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }

    private Map<DecodeHintType, Object> hints() {
        if (barcodeType == BarcodeType.CUSTOM && hintMap != null) {
            return hintMap;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats;
        switch (barcodeType) {
            case ONE_DIMENSION:
                formats = Arrays.asList(BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                        BarcodeFormat.CODE_128, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13, BarcodeFormat.ITF,
                        BarcodeFormat.UPC_A, BarcodeFormat.UPC_E);
                break;
            case TWO_DIMENSION:
                formats = Arrays.asList(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417,
                        BarcodeFormat.QR_CODE);
                break;
            case ONLY_QR_CODE:
                formats = Collections.singletonList(BarcodeFormat.QR_CODE);
                break;
            case ONLY_CODE_128:
                formats = Collections.singletonList(BarcodeFormat.CODE_128);
                break;
            case ONLY_EAN_13:
                formats = Collections.singletonList(BarcodeFormat.EAN_13);
                break;
            case HIGH_FREQUENCY:
                formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.EAN_13,
                        BarcodeFormat.CODE_128);
                break;
            default:
                formats = Arrays.asList(BarcodeFormat.values());
                break;
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        return hints;
    }

    /** Decodes bitmap with ZXing; the text, or null when no code is found. */
    public String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints());
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /** Decodes the picture file and hands the text (or null) to the Delegate. */
    public void decodeQRCode(String picturePath) {
        decodeQRCode(BitmapFactory.decodeFile(picturePath));
    }

    /** Decodes bitmap and hands the text (or null) to the Delegate. */
    public void decodeQRCode(Bitmap bitmap) {
        // Here the decoding runs on the calling thread and the Delegate is called before this
        // returns; the library decodes on a background task and calls the Delegate afterwards.
        String text = decode(bitmap);
        if (mDelegate != null) {
            mDelegate.onScanQRCodeSuccess(text);
        }
    }
}
