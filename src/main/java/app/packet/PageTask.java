/*
 * Tracks print progress for one page. remain starts at quantity and counts down through
 * decrementRemain, or is recomputed from a printed count by setPrintedCount. isComplete turns true
 * once remain is zero or below. Equality looks only at page index and quantity, so progress, tag,
 * size and payload do not affect it.
 */
package app.packet;

import app.config.PrintLog;

/**
 * 页面任务类
 */
public class PageTask {
  public final int pageIndex;
  public int quantity;
  public int remain;

  public Object tag;
  public float width;
  public float height;

  public byte[] payload = null;

  // 构造函数
  public PageTask(int pageIndex, Object tag, int quantity) {
    this.pageIndex = pageIndex;
    this.tag = tag;
    this.quantity = quantity;
    remain = this.quantity;
  }

  /**
   * 当前页面任务的打印进度
   */
  public void setPrintedCount(int printedCount) {
    // There is no clamping here. A quantity of 3 with 5 printed gives remain -2, which isComplete
    // still counts as done.
    this.remain = this.quantity - printedCount;
    PrintLog.debug(PageTask.class.getSimpleName(), "setQuantityProgress", "remain:"+remain);
  }

  public int getPageIndex() {
    return pageIndex;
  }

  /**
   * 获取已打印的数量
   */
  public int getPrinted() {
    return this.quantity - this.remain;
  }

  /**
   * 页面任务是否已经完成
   *
   * @return true:完成 false:未完成
   */
  public boolean isComplete() {
    return (remain <= 0);
  }

  /**
   * 剩余数量减一，最小为 0
   */
  public void decrementRemain() {
    // Decrements first and then clamps. A remain of 1 becomes 0, and a remain of 0 stays 0.
    this.remain = Math.max(0, --remain);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof PageTask) {
      PageTask pt = (PageTask) o;
      return this.pageIndex == pt.pageIndex && this.quantity == pt.quantity;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Equal tasks share pageIndex, so hashing on it alone stays consistent with equals.
    return pageIndex;
  }

  @Override
  public String toString() {
    return "pageIndex: " + pageIndex + ",quantity: " + quantity + ",remain: " + remain;
  }
}
