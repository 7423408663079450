// Stand-in for BGA QRCode (cn.bingoogolapple:bga-qrcode-zxing, not served): the scan view. There is
// no camera here: startCamera/startSpot only set the view's state, and a decoded code is handed in
// through onScanResult(String) (or decodeQRCode on ZXingView), which calls the Delegate while
// spotting is on, as a camera frame with a code would.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class QRCodeView extends RelativeLayout {
    protected final ScanBoxView mScanBoxView;
    protected Delegate mDelegate;
    protected boolean cameraOpen;
    protected boolean spotting;
    protected boolean flashlightOn;
    protected boolean destroyed;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void showScanRect() {
        mScanBoxView.setShowRect(true);
    }

    public void hiddenScanRect() {
        mScanBoxView.setShowRect(false);
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void startCamera(int cameraFacing) {
        startCamera();
    }

    public void stopCamera() {
        stopSpotAndHiddenRect();
        closeFlashlight();
        cameraOpen = false;
    }

    public void startSpot() {
        if (!cameraOpen) {
            startCamera();
        }
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        hiddenScanRect();
    }

    public void openFlashlight() {
        flashlightOn = cameraOpen;
    }

    public void closeFlashlight() {
        flashlightOn = false;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    public boolean isSpotting() {
        return spotting;
    }

    public boolean isFlashlightOn() {
        return flashlightOn;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
        destroyed = true;
    }

    /**
     * A code decoded from the camera: while spotting, spotting stops and the Delegate gets the
     * result. Returns whether it was delivered.
     */
    public boolean onScanResult(String result) {
        if (!spotting || mDelegate == null || result == null) {
            return false;
        }
        spotting = false;
        mDelegate.onScanQRCodeSuccess(result);
        return true;
    }

    /** The camera's view of the light changed; the Delegate hears it while the camera is open. */
    public void onAmbientBrightnessChanged(boolean isDark) {
        if (cameraOpen && mDelegate != null) {
            mDelegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    /** The camera could not be opened; the Delegate hears it. */
    public void onOpenCameraError() {
        cameraOpen = false;
        if (mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
