/*
 * Renders text as a PDF417 BitMatrix. encode rejects any format other than PDF_417, copies hint
 * values into the encoder and into the margin and error-correction level, then hands off to
 * generateBarcode. That method builds the logical symbol, rotates it when its orientation
 * disagrees with the requested box, picks the largest whole-number scale that fits, and
 * buildMatrix places the result inside a quiet-zone margin. rotateArray turns a byte grid a
 * quarter turn so rows become columns.
 */
package app.barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.Writer;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 *
 */
public final class Pdf417Writer implements Writer {

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
      throws WriterException {
    return encode(contents, format, width, height, null);
  }

  /**
   * @throws IllegalArgumentException if {@code format} is not {@code BarcodeFormat.PDF_417}
   */
  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                          Map<EncodeHintType, ?> hints) throws WriterException {
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    // Defaults used when no hints are given or the matching hint is absent: a 30-pixel margin and
    // error-correction level 2.
    int margin = 30;
    int errorCorrectionLevel = 2;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Hint values are read through toString, so both typed values and strings work; any text
        // other than "true", ignoring case, gives false.
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        // Compaction.valueOf throws IllegalArgumentException when the text is not an exact
        // constant name.
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // This hint must be a Dimensions instance, or the cast throws.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxColumns(), dimensions.getMinColumns(),
            dimensions.getMaxRows(), dimensions.getMinRows());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number, here
        // and for the error-correction hint.
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Charset.forName throws for a name the runtime does not know.
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
    }
    return generateBarcode(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  public static BitMatrix generateBarcode(PDF417 pdf417, String contents,
                                          int errorCorrectionLevel, int width, int height, int margin)
      throws WriterException {
    pdf417.generateBarcodeLogic(contents, errorCorrectionLevel);
    // Base rendering at x scale 1 and y scale 4; its size is used only to choose orientation and
    // the scale factor.
    byte[][] originalScale = pdf417.getBarcodeMatrix().getScaledMatrix(1, 4);
    boolean rotated = false;
    // Rotation is needed when exactly one of the two is taller than wide, e.g. a 100x300 request
    // with a 200-column, 40-row symbol rotates, while a 300x100 request with the same symbol does
    // not.
    if ((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateArray(originalScale);
      rotated = true;
    }

    // Integer division, e.g. width 500 over 120 columns gives 4; a scale of 0 or 1 keeps the base
    // rendering, so a box smaller than the symbol still gets the full base size.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;

    int scale = Math.min(scaleX, scaleY);

    if (scale > 1) {
      // Rendering again from the logical matrix at the chosen scale, then rotating, gives sharp
      // modules instead of enlarging the base bytes.
      byte[][] scaledMatrix =
          pdf417.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotateArray(scaledMatrix);
      }
      return buildMatrix(scaledMatrix, margin);
    }
    return buildMatrix(originalScale, margin);
  }

  public static BitMatrix buildMatrix(byte[][] inputMatrix, int margin) {
    // Output size is the input grid plus the margin on each of the four sides.
    BitMatrix matrix = new BitMatrix(
        inputMatrix[0].length + 2 * margin, inputMatrix.length + 2 * margin);
    matrix.clear();
    // yOutput starts on the bottom row inside the margin and moves up, so input row 0 lands at the
    // bottom and the image is flipped vertically; e.g. 10 rows with margin 2 give height 14, row 0
    // to y 11 and row 9 to y 2.
    for (int row = 0, yOutput = matrix.getHeight() - margin - 1; row < inputMatrix.length; row++, yOutput--) {
      byte[] inputMatrixRow = inputMatrix[row];

      for (int column = 0; column < inputMatrix[0].length; column++) {
        // Only a byte equal to 1 sets a pixel; any other value leaves it clear.
        if (inputMatrixRow[column] == 1) {
          matrix.set(column + margin, yOutput);
        }
      }
    }
    return matrix;
  }

  public static byte[][] rotateArray(byte[][] bitarray) {
    byte[][] temp = new byte[bitarray[0].length][bitarray.length];
    for (int ii = 0; ii < bitarray.length; ii++) {
      int inverseii = bitarray.length - ii - 1;
      for (int jj = 0; jj < bitarray[0].length; jj++) {
        // Element (ii, jj) moves to (jj, rows-1-ii), a clockwise quarter turn; e.g. in a 2x3
        // input, [0][2] goes to [2][1] of the 3x2 result.
        temp[jj][inverseii] = bitarray[ii][jj];
      }
    }

    return temp;
  }

}
