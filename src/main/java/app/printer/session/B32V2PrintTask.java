/*
 * Provides one shared print task, created lazily, that reports a fixed density of 864 and a scale
 * of 11.81. It builds margin arrays from that density and the row padding.
 */
package app.printer.session;

import com.melbebex.www.jcprintersdk.printer.ProtocolV4BaseTask;

import app.logging.RowLayout;

public class B32V2PrintTask extends ProtocolV4BaseTask {
    public static volatile B32V2PrintTask instance ;
    /**
     * Double-checked locking on the volatile field means concurrent first calls create only one
     * instance.
     */
    public static B32V2PrintTask getInstance() {
        if (instance == null) {
            synchronized (B32V2PrintTask.class) {
                if (instance == null) {
                    instance = new B32V2PrintTask();
                }
            }
        }
        return instance;
    }

    @Override
    public int[] buildMarginSizes(int printType, int orientation, double boxWidth, double boxHeight){
        // The margins are ordered side, padding, side, padding. If the padding is not positive,
        // the second and fourth entries are 0.
        int pixels = RowLayout.computeRowPadding(orientation, (int) (boxWidth), (int) boxHeight, RowLayout.ROW_FULL, getPrintDensity());
        if (pixels > 0) {
            return new int[]{toPixels(getScaleRatio(printType)), pixels, toPixels(getScaleRatio(printType)), pixels};
        }
        return new int[]{toPixels(getScaleRatio(printType)),0,toPixels(getScaleRatio(printType)),0};
    };

    @Override
    public int getPrintDensity(){
        return 864;
    };
    @Override
    public float getScale(){
        return 11.81f;
    };

    /**
     * Only printType 2 gives a ratio of 1.0; every other value gives 0.0.
     */
    public double getScaleRatio(int scaleRatio){
        switch (scaleRatio){
            case 2:
                return 1.0f;
            default:
                return 0.0f;

        }
    }
}
