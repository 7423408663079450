/*
 * Holds the state the mode encoders share while encoding one message: the message as ISO-8859-1
 * characters, the read position, the codewords written so far, the requested next mode and the
 * chosen symbol size. Encoders read through currentChar and hasMore, append codewords, call
 * updateInfo to keep a symbol large enough, and signal a mode switch with setState.
 */
package datamatrix.encode;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.StandardCharsets;

/** The main state over the course of the encoding process. */
public final class EncoderContext {

  public final String message;
  public SymbolShapeHint shapeHint;
  public Dimension minLayout;
  public Dimension maxLayout;
  public final StringBuilder codewords;
  public int position;
  public int newEncoding;
  public int skipCount;
  public SymbolSize current;

  public EncoderContext(String msg) {
    byte[] bytes = msg.getBytes(StandardCharsets.ISO_8859_1);
    StringBuilder sb = new StringBuilder(bytes.length);
    for (int i = 0, c = bytes.length; i < c; i++) {
      char ch = (char) (bytes[i] & 255);
      // Characters that ISO-8859-1 cannot map come out of getBytes as '?', so a 63 where the
      // message has no '?' means the message cannot be encoded.
      if (ch == 63 && msg.charAt(i) != '?') {
        throw new IllegalArgumentException(
            "Message contains characters outside ISO-8859-1 encoding.");
      }
      sb.append(ch);
    }
    this.message = sb.toString();
    this.shapeHint = SymbolShapeHint.FORCE_NONE;
    this.codewords = new StringBuilder(msg.length());
    // -1 marks that no next mode has been requested; resetState restores it.
    this.newEncoding = -1;
  }

  public int getCodewordCount() {
    return this.codewords.length();
  }

  public StringBuilder getCodewords() {
    return this.codewords;
  }

  public char currentChar() {
    return this.message.charAt(this.position);
  }

  public String getMessage() {
    return message;
  }
  public int getState() {
    return newEncoding;
  }
  public int remaining() {
    return this.getLimit() - this.position;
  }

  public SymbolSize getCurrentInfo() {
    return current;
  }

  /**
   * The last skipCount characters are excluded, so hasMore and remaining stop before them.
   */
  public final int getLimit() {
    return message.length() - skipCount;
  }

  public boolean hasMore() {
    return this.position < this.getLimit();
  }

  public void resetState() {
    this.newEncoding = -1;
  }
  public void clearInfo() {
    this.current = null;
  }

  public void setLayout(Dimension min, Dimension max) {
    this.minLayout = min;
    this.maxLayout = max;
  }

  public void setSkip(int count) {
    skipCount = count;
  }

  public void setShapeHint(SymbolShapeHint hint) {
    this.shapeHint = hint;
  }

  public void setState(int state) {
    this.newEncoding = state;
  }

  public void ensureSpace() {
    updateInfo(getCodewordCount());
  }

  // Looks up a larger symbol when the current one cannot hold the given codeword count
  public void updateInfo(int dataCodewords) {
    // The symbol is replaced only when missing or too small, so sizes grow and never shrink unless
    // clearInfo runs first.
    if (current == null || dataCodewords > current.getDataCapacity()) {
      current = SymbolSize.lookup(dataCodewords, shapeHint, minLayout, maxLayout, true);
    }
  }

  public void appendChar(char c) {
    this.codewords.append(c);
  }

  public void appendString(String s) {
      this.codewords.append(s);
  }
}
