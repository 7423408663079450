// Stand-in for the SNBC barcode printer SDK's label-drawing commands (vendor jar, not served; imported as
// command.* and query.*): the members app.printing.PrintTask calls.
package command;

import android.graphics.Bitmap;

import java.io.IOException;

public interface LabelGraphics {
    void setLabelSize(int width, int height) throws IOException, InterruptedException;

    void drawBitmap(int x, int y, Bitmap bitmap) throws IllegalArgumentException, IOException, InterruptedException;
}
