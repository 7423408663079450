/*
 * Declares a source that returns a list of Android bitmaps on request.
 */
package app.printer;

import android.graphics.Bitmap;

import java.util.List;

public interface BitmapProvider {

  List<Bitmap> getBitmaps();
}
