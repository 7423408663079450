/*
 * Detects and decodes PDF417 symbols in a binary bitmap using ZXing's detector and scanning
 * decoder. The single-result decode calls decodeMultiple with pure mode off and keeps only the
 * first result, throwing NotFoundException when there is none. decodeMultiple runs detection once
 * and then decodes each detected point set, bounding the expected codeword width by the
 * x-distances between paired corner points. The reader keeps no state between calls, so reset has
 * nothing to clear.
 */
package app.barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class Pdf417Reader implements Reader {

  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException, ChecksumException {
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, FormatException, ChecksumException {
    // Any symbols found after the first are decoded but dropped; an empty array becomes
    // NotFoundException below.
    Result[] results = decodeMultiple(image, hints, false);
    if (results == null || results.length == 0 || results[0] == null) {
      throw NotFoundException.getNotFoundInstance();
    }
    return results[0];
  }

  @Override
  public void reset() {
    // nothing needs to be reset
  }

  public static Result[] decodeMultiple(BinaryBitmap image,
                                        Map<DecodeHintType,?> hints,
                                        boolean purePdf417)
      throws NotFoundException, FormatException, ChecksumException {

    List<Result> results = new ArrayList<>();
    // Detection happens once per call; its NotFoundException propagates unchanged to the caller.
    PDF417DetectorResult detectorResult = Detector.detect(image, hints, purePdf417);
    // Each point array is read at indices 0 to 7: indices 4 to 7 go to the decoder directly, and
    // the width helpers pair 0 with 4, 6 with 2, 1 with 5 and 7 with 3.
    for (ResultPoint[] points : detectorResult.getPoints()) {
      // There is no try/catch here, so a FormatException or ChecksumException on any one symbol
      // ends the whole call and results already built are lost.
      DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(),
          points[4], points[5], points[6], points[7], minCodewordWidth(points),
          maxCodewordWidth(points));
     Result result = new Result(decoderResult.getText(),
          decoderResult.getRawBytes(), points, BarcodeFormat.PDF_417);
     result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
      // getOther() must be a PDF417ResultMetadata or null, otherwise this cast throws.
      PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
      if (pdf417ResultMetadata != null) {
        result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
      }
      results.add(result);
    }
    return results.toArray(new Result[results.size()]);
  }

  /**
   * Takes the largest of four horizontal distances, two of them scaled by 17/18 in integer
   * arithmetic, e.g. 36 * 17 / 18 = 34; an absent point pair counts as 0 and so cannot raise the
   * maximum.
   */
  public static int maxCodewordWidth(ResultPoint[] p) {
    return Math.max(
        Math.max(distanceOrZero(p[0], p[4]), distanceOrZero(p[6], p[2]) * 17 / 18),
        Math.max(distanceOrZero(p[1], p[5]), distanceOrZero(p[7], p[3]) * 17 / 18));
  }

  /**
   * Measures only the x difference, truncated toward zero by the int cast, e.g. x values 10.7 and
   * 3.2 give 7.
   */
  public static int distanceOrZero(ResultPoint a, ResultPoint b) {
    if (a != null && b != null) {
      return (int) Math.abs(a.getX() - b.getX());
    }
    return 0;
  }

  public static int minCodewordWidth(ResultPoint[] p) {
    return Math.min(
        Math.min(distanceOrMax(p[0], p[4]), distanceOrMax(p[6], p[2]) * 17 / 18),
        Math.min(distanceOrMax(p[1], p[5]), distanceOrMax(p[7], p[3]) * 17 / 18));
  }

  /**
   * Returning Integer.MAX_VALUE for a missing point keeps an unscaled absent pair from lowering
   * the minimum in minCodewordWidth.
   */
  public static int distanceOrMax(ResultPoint a, ResultPoint b) {
    if (a != null && b != null) {
      return (int) Math.abs(a.getX() - b.getX());
    }
    return Integer.MAX_VALUE;
  }

}
