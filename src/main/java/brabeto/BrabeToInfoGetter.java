/*
 * Implements MetricsLayout for one printer variant. Printer info comes from the shared
 * JCPrinter.printParams and not from the device. RFID details are read only when the address
 * string parses to 3 or more; otherwise a map of placeholders is returned. The ID and firmware
 * queries both send a request expecting the HARDWARE_VERSION_REPLY header, strip that header, and
 * format the payload with a flag taken from the constructor's version.
 */
package brabeto;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import printer.base.MetricsLayout;
import app.config.PrintLog;
import app.logging.HexByteUtils;
import callback.ByteCallback;
import printer.constants.PrinterConstants;
import printer.info.PrinterInfo2;
import printer.protocol.DataSend;
import printer.protocol.PrinterParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class BrabeToInfoGetter implements MetricsLayout {

	/**
	 * Its only use is the flag version < 2, which is passed to both formatters, so 0 or 1 gives
	 * true and 2 or more gives false.
	 */
	public int version;

	public BrabeToInfoGetter( int version) {
		this.version = version;
	}

	/**
	 * 获取标签打印机参数信息
	 *
	 * @param outputStream OutputStream
	 * @param inputStream  InputStream
	 */
	@Override
	public PrinterInfo2 queryPrinterInfo(OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
		// The streams and callback are ignored: the method sets the support flag on the static
		// shared params object and returns that same object to every caller.
		JCPrinter.printParams.setSupportGetPrinterInfo(-3);
		return JCPrinter.printParams;
	}

	@Override
	public HashMap<String, Object> queryPrinterInfoMap(OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback, String address) {
		// The capacity of 7 matches the seven placeholder keys put in the fallback branch.
		HashMap<String, Object> result = new HashMap<>(7);
		// The address is parsed as a number, so "3" or "3.5" reads RFID data and "2.9" gets
		// placeholders; a string that is not a number throws NumberFormatException.
		if (Double.parseDouble(address) >= 3) {

			// In this branch the prepared map is dropped and the parser's map is returned instead.
			byte[] bytes = DataSend.waitUntilIdle(outputStream, inputStream, byteCallback,true);
			return PrinterParser.parseRfidResponse(bytes);

		} else {
			result.put("RfidUuid", "");
			result.put("RfidBarCode", "");
			result.put("RfidBatchSerialNumber", "");
			result.put("RfidAllPaperMetres", -3);
			result.put("RfidUsedPaperMetres",-3);
			result.put("RfidConsumablesType", -3);
			result.put("RfidDefaultState", -3);
		}
		return result;
	}

	@Override
	public String queryPrinterId(OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
		byte[] replyHead = PrinterConstants.HARDWARE_VERSION_REPLY;
		byte[] bytes = DataSend.sendDataChunk(outputStream, inputStream, replyHead, 9, byteCallback,true);
		byte[] response = PrinterParser.extractPayload(bytes,replyHead);
		// A reply without the expected header gives the string "-1" rather than null.
		if (response == null) {
			return "-1";
		}
		// This uses formatDecimalOrDefault, while queryFirmwareVersion uses formatDecimalOrError
		// on the same kind of payload.
		return PrinterParser.formatDecimalOrDefault(response,version < 2);
	}

	/**
	 * 获取版本
	 */
	@Override
	public String queryFirmwareVersion(OutputStream outputStream, InputStream inputStream, ByteCallback byteCallback) {
		PrintLog.log("D11PrinterInfoGetter","SDK-功能测试-硬件版本号获取-进入D11获取打印机参数信息子类");
		byte[] replyHead = PrinterConstants.HARDWARE_VERSION_REPLY;
		byte[] bytes = DataSend.sendDataBlock(outputStream, inputStream, replyHead, 9, byteCallback,true);
		PrintLog.log("D11PrinterInfoGetter","SDK-功能测试-硬件版本号获取-D11子类发送指令后返回的数据:" + HexByteUtils.bytesToHexDebugString(bytes));
		byte[] response = PrinterParser.extractPayload(bytes,replyHead);
		PrintLog.log("D11PrinterInfoGetter","SDK-功能测试-硬件版本号获取-D11子类返回数据后解析后返回的数据" +HexByteUtils.bytesToHexDebugString(bytes));
		if (response == null) {
			return "-1";
		}
		return PrinterParser.formatDecimalOrError(response,version < 2);
	}

	/**
	 * 判断该打印机是否支持RFID
	 */
	@Override
	public boolean isEpcSupported() {
		return false;
	}
}
