/*
 * Mutable holder for PDF417 segment and file details, filled through setters and also readable
 * directly because every field is public. segmentCount, timestamp, checksum and fileSize start at
 * -1, while segmentIndex starts at 0, lastSegment at false and the strings and optionalData at
 * null.
 */
package app.barcode.pdf417;

/**
 * Metadata for PDF417 barcodes.
 */
public final class Pdf417ResultMetadata {

  public int segmentIndex;
  public String fileId;
  public int[] optionalData;
  public boolean lastSegment;
  public int segmentCount = -1;
  public String sender;
  public String addressee;
  public String fileName;
  public long timestamp = -1;
  public long checksum = -1;
  public int fileSize = -1;

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  @Deprecated
  public void setOptionalData(int[] optionalData) {
    // The array reference is stored as given, so later changes to the caller's array show up here.
    this.optionalData = optionalData;
  }

  /**
   * isLastSegment is the only accessor; every other field is read through the public field itself.
   */
  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setChecksum(long checksum) {
    this.checksum = checksum;
  }

  public void setFileSize(int fileSize) {
    this.fileSize = fileSize;
  }
}
