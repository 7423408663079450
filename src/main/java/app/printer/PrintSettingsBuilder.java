/*
 * Collects printer settings from a Bundle into one CommandData.Builder. Each recognised key with
 * an in-range value becomes one tagged entry, and the provider's command data is then appended
 * after them. getCommandBuffer returns null when the builder is empty.
 */
package app.printer;

import android.os.Bundle;

import com.syrovia.data.CommandData;

/**
 * 用于生成打印设置命令的类
 */
public final class PrintSettingsBuilder {
  public CommandData.Builder obj = new CommandData.Builder();

  /**
   * 获取打印设置命令数据，没有数据时返回 null
   */
  public final CommandData.Builder getCommandBuffer() {
    return obj.isEmpty() ? null : obj;
  }

  /**
   * 构造函数
   *
   * @param taskProvider 数据提供者，提供设置命令
   */
  public PrintSettingsBuilder(PrintDataProvider taskProvider, Bundle bundle) {
    // With a null bundle, only the provider's data is added.
    if (bundle != null) {
      int value;

      // 浓度
      value = bundle.getInt("PRINT_DENSITY", -1);
      // The default of -1 marks a missing key. Values outside 0 to 255 are skipped rather than
      // truncated, and the same rule applies to speed, gap type and motor mode.
      if (value >= 0 && value <= 0xFF) {
        obj.putByte((byte) 0x43, (byte) value);
      }
      // 速度
      value = bundle.getInt("PRINT_SPEED", -1);
      if (value >= 0 && value <= 0xFF) {
        obj.putByte((byte) 0x44, (byte) value);
      }
      // 间隙类型
      value = bundle.getInt("GAP_TYPE", -1);
      if (value >= 0 && value <= 0xFF) {
        obj.putByte((byte) 0x42, (byte) (value));
      }
      // 间隙大小
      value = bundle.getInt("GAP_LENGTH_01MM", -1);
      if (value >= 0) {
        // Values up to 0x3FFF go out as a short. Larger values are sent as three bytes with the
        // two top bits of the first byte set, so 0x12345 becomes C1 23 45.
        if (value > 0x3FFF) {
          // The cap keeps the value within 22 bits, so the 0xC0 marker is never overwritten.
          // 0x3FFFFF gives FF FF FF.
          value = Math.min(value, 0x3FFFFF);
          byte[] gap = new byte[3];
          gap[0] = (byte) (0xC0 | (value >>> 16));
          gap[1] = (byte) (value >>> 8);
          gap[2] = (byte) value;
          obj.putBytes((byte) 0x45, gap);
        } else {
          obj.putShort((byte) 0x45, (short) value, true);
        }
      }
      // 电机模式
      value = bundle.getInt("MOTOR_MODE", -1);
      if (value >= 0 && value <= 0xFF) {
        obj.putByte((byte) 0x47, (byte) value);
      }
    }
    // 追加数据提供者的命令数据
    obj.append(taskProvider.getCommandData());
  }
}
