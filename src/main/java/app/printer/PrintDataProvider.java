/*
 * Supplies the command data that PrintSettingsBuilder appends after the settings it reads from a
 * bundle.
 */
package app.printer;

import com.syrovia.data.CommandData;

/**
 * 打印数据提供者，提供命令数据
 */
public interface PrintDataProvider {

  CommandData.Builder getCommandData();
}
